/**
 * Holds the localized UI text tables as static state. reload reads the language index from save
 * slot 1, loads the raw string blocks and splits each block into its table, so every accessor
 * depends on reload having run. get maps a flat numeric id onto three tables, getStringArray
 * returns a whole table by id, and getKeyText reads the key-name table.
 */
public final class Strings {
	private static String[] inGameTexts;
	private static String[] miscTexts;
	private static String[] softKeyTexts;
	private static String[] mainMenuTexts;
	private static String[] playTexts;
	private static String[] soundTexts;
	private static String[] diffTexts;
	private static String[] timeTexts;
	private static String[] aboutTexts;
	private static String[] navTexts;
	private static String[] controlTexts;
	private static String[] gameModeTexts;
	private static String[] inGameHelpTexts;
	private static String[] trainingTexts;
	private static String[] sideTexts;
	private static String[] friendlyTexts;
	private static String[] groupTexts;
	private static String[] strategyTexts;
	private static String[] pauseMenuTexts;
	private static String[] helpTexts;
	private static String[] formationTexts;
	private static String[] championTexts;
	private static String[] goalTexts = new String[0];
	private static String[] keyNames;
	private static String[][] groupTableTexts;
	private static String[] languageTexts;
	private static String[] moreGameTexts;
	private static String[] newOptionTexts;
	private static String[] tellFriendTexts;
	public static String[] smsTexts;
	/**
	 * Positions match the block indexes reload reads from strings: 11 is TXT_IG: for inGameTexts
	 * and 22 is TXT_TG: for groupTableTexts. reload parses no block at positions 21 or 24.
	 */
	public static final String keys[] = { "TXT_ABOUT:", "TXT_CHAMPION:",
			"TXT_CONTROLS:", "TXT_DIFF:", "TXT_FORMATION:", "TXT_FRIENDLY:",
			"TXT_GAMEMODES:", "TXT_GROUP:", "TXT_GS:", "TXT_GUI_MISC:",
			"TXT_HELP:", "TXT_IG:", "TXT_INGAMEHELP:", "TXT_MAINMENU:",
			"TXT_NAVIGATION:", "TXT_OTHER:", "TXT_PAUSEMENU:", "TXT_PLAY:",
			"TXT_SIDE:", "TXT_SOUND:", "TXT_STRATEGY:", "TXT_TD:", "TXT_TG:",
			"TXT_TIME:", "TXT_TN:", "TXT_TRAINING:", "TXT_LANGUAGES:",
			"TXT_MOREGAME:", "TXT_NEWOPTIONS:", "TXT_TELL_A_FRIEND:", "TXT_SMS" };
	/**
	 * Indexes languageNames; a value outside 0..4 makes getLangPath throw.
	 */
	private static int languageIndex = 0;
	public static final String[] languageNames = { "ENGLISH", "ITALIAN",
			"SPANISH", "GERMAN", "FRENCH" };
	/**
	 * Raw string blocks, null until reload; reload splits each block it uses into one table.
	 */
	public static String strings[] = null;

	public static String getLangPath() {
		// Index 1 gives /lang/ITALIAN.TXT.
		return "/lang/" + languageNames[languageIndex] + ".TXT";
	}

	/**
	 * The language comes from save slot 1. Every table is null until this has run. Only groupTableTexts
	 * keeps all parsed rows, with ' ' as its first separator; every other table keeps row 0 only.
	 */
	public static void reload() {
		long start = System.currentTimeMillis();
		// The index is set before loading so that the path printed below names the language just
		// read.
		languageIndex = SaveData.getInstance().getSlot(1);
		strings = ResourceUtil.loadStrings();
		System.out
				.println("+++++++++++++++++++++RELOAD:" + getLangPath());
		inGameTexts = ResourceUtil.parseRows('\n', '\n', strings[11])[0];
		miscTexts = ResourceUtil.parseRows('\n', '\n', strings[9])[0];
		softKeyTexts = ResourceUtil.parseRows('\n', '\n', strings[8])[0];
		groupTableTexts = ResourceUtil.parseRows(' ', '\n', strings[22]);
		mainMenuTexts = ResourceUtil.parseRows('\n', '\n', strings[13])[0];
		languageTexts = ResourceUtil.parseRows('\n', '\n', strings[26])[0];
		playTexts = ResourceUtil.parseRows('\n', '\n', strings[17])[0];
		soundTexts = ResourceUtil.parseRows('\n', '\n', strings[19])[0];
		diffTexts = ResourceUtil.parseRows('\n', '\n', strings[3])[0];
		timeTexts = ResourceUtil.parseRows('\n', '\n', strings[23])[0];
		helpTexts = ResourceUtil.parseRows('\n', '\n', strings[10])[0];
		trainingTexts = ResourceUtil.parseRows('\n', '\n', strings[25])[0];
		sideTexts = ResourceUtil.parseRows('\n', '\n', strings[18])[0];
		friendlyTexts = ResourceUtil.parseRows('\n', '\n', strings[5])[0];
		championTexts = ResourceUtil.parseRows('\n', '\n', strings[1])[0];
		groupTexts = ResourceUtil.parseRows('\n', '\n', strings[7])[0];
		strategyTexts = ResourceUtil.parseRows('\n', '\n', strings[20])[0];
		formationTexts = ResourceUtil.parseRows('\n', '\n', strings[4])[0];
		pauseMenuTexts = ResourceUtil.parseRows('\n', '\n', strings[16])[0];
		aboutTexts = ResourceUtil.parseRows('\n', '\n', strings[0])[0];
		navTexts = ResourceUtil.parseRows('\n', '\n', strings[14])[0];
		controlTexts = ResourceUtil.parseRows('\n', '\n', strings[2])[0];
		gameModeTexts = ResourceUtil.parseRows('\n', '\n', strings[6])[0];
		inGameHelpTexts = ResourceUtil.parseRows('\n', '\n', strings[12])[0];
		// keyNames comes from block 15, TXT_OTHER:.
		keyNames = ResourceUtil.parseRows('\n', '\n', strings[15])[0];
		moreGameTexts = ResourceUtil.parseRows('\n', '\n', strings[27])[0];
		newOptionTexts = ResourceUtil.parseRows('\n', '\n', strings[28])[0];
		tellFriendTexts = ResourceUtil.parseRows('\n', '\n', strings[29])[0];
		// smsTexts is public and has no getStringArray id.
		smsTexts = ResourceUtil.parseRows('\n', '\n', strings[30])[0];
		System.gc();
		System.out
				.println("+++++++++++++++++++++SYSTEM RELOADED IN: "
						+ (System.currentTimeMillis() - start) + " msec");
	}

	/**
	 * Ids are flat: 0..16 index inGameTexts, 17..44 miscTexts, 45 and up softKeyTexts (45 is its
	 * index 0). Negative ids give an empty string; ids past a table's end throw.
	 */
	public static String get(int i) {
		// Checked from the highest base down, so each id goes to the first table whose base it
		// reaches: 50 gives softKeyTexts[5] and 20 gives miscTexts[3].
		if (i >= 45) {
			return softKeyTexts[i - 45];
		}
		if (i >= 17) {
			return miscTexts[i - 17];
		}
		if (i >= 0) {
			return inGameTexts[i - 0];
		}
		// A negative id gets a new empty string on each call.
		return new String();
	}

	/**
	 * Unknown ids give an empty array. Case 11 returns goalTexts, which no string block fills, so
	 * it is empty too. Case 10 returns only the first row of groupTableTexts.
	 */
	public static String[] getStringArray(int i) {
		switch (i) {
		// Ids 13, 21 and 22, and any id outside 0..27, have no case and fall through to the empty
		// array.
		default:
			break;

		// Before reload, every case returns null except this one, which throws because it indexes
		// the null table.
		case 10:
			return groupTableTexts[0];

		case 3:
			return mainMenuTexts;

		case 7:
			return diffTexts;

		case 20:
			return groupTexts;

		case 5:
			return soundTexts;

		case 18:
			return trainingTexts;

		case 19:
			return friendlyTexts;

		case 2:
			return pauseMenuTexts;

		case 24:
			return sideTexts;

		case 0:
			return helpTexts;

		case 15:
			return navTexts;

		case 12:
			return playTexts;

		case 17:
			return inGameHelpTexts;

		case 1:
			return aboutTexts;

		case 4:
			return formationTexts;

		case 16:
			return gameModeTexts;

		case 8:
			return timeTexts;

		case 26:
			return newOptionTexts;

		case 27:
			return tellFriendTexts;

		case 9:
			return championTexts;

		case 14:
			return controlTexts;

		case 6:
			return languageTexts;

		case 11:
			return goalTexts;

		case 23:
			return strategyTexts;

		case 25:
			return moreGameTexts;
		}
		return new String[0];
	}

	public static String getKeyText(int i) {
		// Ids past the table's end throw, and so does any call before reload, since keyNames is
		// still null then.
		return keyNames[i];
	}

}
