/**
 * Localized text tables, rebuilt by reload() from the string blocks of the current language.
 */
public final class Strings {
	private static String[] helpTexts;
	private static String[] optionTexts;
	private static String[] gameModeTexts;
	private static String[] groupTexts;
	private static String[] inGameTexts;
	private static String[] diffTexts;
	private static String[] sideTexts;
	private static String[] strategyTexts;
	private static String[] mainMenuTexts;
	private static String[] playTexts;
	private static String[] controlTexts;
	private static String[] soundTexts;
	private static String[] inGameHelpTexts;
	private static String[] navTexts;
	private static String[] championTexts;
	private static String[] timeTexts;
	private static String[] trainingTexts;
	private static String[] languageTexts;
	private static String[] formationTexts;
	private static String[] aboutTexts;
	private static String[] friendlyTexts;
	private static String[] groupTexts2;
	private static String[] goalTexts = new String[0];
	private static String[] keyNames;
	private static String[][] pageTexts;
	private static String[] tgTexts;
	private static String[] moreGameTexts;
	private static String[] newOptionTexts;
	private static String[] tellFriendTexts;
	public static String[] extraTexts;
	public static final String keys[] = { "TXT_ABOUT:", "TXT_CHAMPION:",
			"TXT_CONTROLS:", "TXT_DIFF:", "TXT_FORMATION:", "TXT_FRIENDLY:",
			"TXT_GAMEMODES:", "TXT_GROUP:", "TXT_GS:", "TXT_GUI_MISC:",
			"TXT_HELP:", "TXT_IG:", "TXT_INGAMEHELP:", "TXT_MAINMENU:",
			"TXT_NAVIGATION:", "TXT_OTHER:", "TXT_PAUSEMENU:", "TXT_PLAY:",
			"TXT_SIDE:", "TXT_SOUND:", "TXT_STRATEGY:", "TXT_TD:", "TXT_TG:",
			"TXT_TIME:", "TXT_TN:", "TXT_TRAINING:", "TXT_LANGUAGES:",
			"TXT_MOREGAME:", "TXT_NEWOPTIONS:", "TXT_TELL_A_FRIEND:", "TXT_SMS" };
	private static int languageIndex = 0;
	public static final String[] languageNames = { "ENGLISH", "ITALIAN",
			"SPANISH", "GERMAN", "FRENCH" };
	public static String strings[] = null;

	/**
	 * languageIndex must be 0..4, or the array lookup throws.
	 */
	public static String getLangPath() {
		return "/lang/" + languageNames[languageIndex] + ".TXT";
	}

	/**
	 * The language comes from save slot 1. Every table is null until this has run. Only pageTexts
	 * keeps all parsed rows, with ' ' as its first separator; every other table keeps row 0 only.
	 */
	public static void reload() {
		long start = System.currentTimeMillis();
		languageIndex = SaveData.getInstance().getSlot(1);
		strings = ResourceUtil.loadStrings();
		System.out
				.println("+++++++++++++++++++++RELOAD:" + getLangPath());
		helpTexts = ResourceUtil.parseRows('\n', '\n', strings[11])[0];
		optionTexts = ResourceUtil.parseRows('\n', '\n', strings[9])[0];
		gameModeTexts = ResourceUtil.parseRows('\n', '\n', strings[8])[0];
		pageTexts = ResourceUtil.parseRows(' ', '\n', strings[22]);
		groupTexts = ResourceUtil.parseRows('\n', '\n', strings[13])[0];
		tgTexts = ResourceUtil.parseRows('\n', '\n', strings[26])[0];
		inGameTexts = ResourceUtil.parseRows('\n', '\n', strings[17])[0];
		diffTexts = ResourceUtil.parseRows('\n', '\n', strings[19])[0];
		sideTexts = ResourceUtil.parseRows('\n', '\n', strings[3])[0];
		strategyTexts = ResourceUtil.parseRows('\n', '\n', strings[23])[0];
		aboutTexts = ResourceUtil.parseRows('\n', '\n', strings[10])[0];
		navTexts = ResourceUtil.parseRows('\n', '\n', strings[25])[0];
		championTexts = ResourceUtil.parseRows('\n', '\n', strings[18])[0];
		timeTexts = ResourceUtil.parseRows('\n', '\n', strings[5])[0];
		groupTexts2 = ResourceUtil.parseRows('\n', '\n', strings[1])[0];
		trainingTexts = ResourceUtil.parseRows('\n', '\n', strings[7])[0];
		languageTexts = ResourceUtil.parseRows('\n', '\n', strings[20])[0];
		friendlyTexts = ResourceUtil.parseRows('\n', '\n', strings[4])[0];
		formationTexts = ResourceUtil.parseRows('\n', '\n', strings[16])[0];
		mainMenuTexts = ResourceUtil.parseRows('\n', '\n', strings[0])[0];
		playTexts = ResourceUtil.parseRows('\n', '\n', strings[14])[0];
		controlTexts = ResourceUtil.parseRows('\n', '\n', strings[2])[0];
		soundTexts = ResourceUtil.parseRows('\n', '\n', strings[6])[0];
		inGameHelpTexts = ResourceUtil.parseRows('\n', '\n', strings[12])[0];
		keyNames = ResourceUtil.parseRows('\n', '\n', strings[15])[0];
		moreGameTexts = ResourceUtil.parseRows('\n', '\n', strings[27])[0];
		newOptionTexts = ResourceUtil.parseRows('\n', '\n', strings[28])[0];
		tellFriendTexts = ResourceUtil.parseRows('\n', '\n', strings[29])[0];
		extraTexts = ResourceUtil.parseRows('\n', '\n', strings[30])[0];
		System.gc();
		System.out
				.println("+++++++++++++++++++++SYSTEM RELOADED IN: "
						+ (System.currentTimeMillis() - start) + " msec");
	}

	/**
	 * Ids are flat: 0..16 index helpTexts, 17..44 optionTexts, 45 and up gameModeTexts (45 is its
	 * index 0). Negative ids give an empty string; ids past a table's end throw.
	 */
	public static String get(int i) {
		if (i >= 45) {
			return gameModeTexts[i - 45];
		}
		if (i >= 17) {
			return optionTexts[i - 17];
		}
		if (i >= 0) {
			return helpTexts[i - 0];
		}
		return new String();
	}

	/**
	 * Unknown ids give an empty array. Case 11 returns goalTexts, which no string block fills, so
	 * it is empty too. Case 10 returns only the first row of pageTexts.
	 */
	public static String[] getStringArray(int i) {
		switch (i) {
		default:
			break;

		case 10:
			return pageTexts[0];

		case 3:
			return groupTexts;

		case 7:
			return sideTexts;

		case 20:
			return trainingTexts;

		case 5:
			return diffTexts;

		case 18:
			return navTexts;

		case 19:
			return timeTexts;

		case 2:
			return formationTexts;

		case 24:
			return championTexts;

		case 0:
			return aboutTexts;

		case 15:
			return playTexts;

		case 12:
			return inGameTexts;

		case 17:
			return inGameHelpTexts;

		case 1:
			return mainMenuTexts;

		case 4:
			return friendlyTexts;

		case 16:
			return soundTexts;

		case 8:
			return strategyTexts;

		case 26:
			return newOptionTexts;

		case 27:
			return tellFriendTexts;

		case 9:
			return groupTexts2;

		case 14:
			return controlTexts;

		case 6:
			return tgTexts;

		case 11:
			return goalTexts;

		case 23:
			return languageTexts;

		case 25:
			return moreGameTexts;
		}
		return new String[0];
	}

	/**
	 * No bounds check; an index past keyNames throws.
	 */
	public static String getKeyText(int i) {
		return keyNames[i];
	}

}
