import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The app controller: builds the menus and pages from the text tables (line 0 of a table is the
 * title, the other lines are the items) and leads from one screen to the next. state is the id of
 * the screen shown, lastState the one that back or the end of a page returns to.
 */
public final class GameController implements CommandListener {
    /** 0 training, 1 friendly, 2 tournament: the item of the play menu. */
    public static int mode = 0;
    /** The training variant; 1 swaps the ends of both teams. */
    public static int trainingVariant = 0;
    /** The tournament while one of its matches is played, else null. */
    public static Object gameSession = null;
    /** Shows the left soft label on the tournament pages, which have no select command. */
    public static boolean onTournamentPage = false;
    public int state;
    public int lastState;

    private static final int TITLE = 0, MAIN = 1, TOURNAMENT = 2, PLAY = 3, TRAINING = 4, FRIENDLY = 5,
            OPTIONS = 6, NEW_TOURNAMENT = 7, TABLE = 8, FIXTURES = 9, MATCH = 10, PAUSE = 11,
            MATCH_HELP = 12, RESULT = 13, SMS = 14, HELP = 15, CONTROLS = 16, ABOUT = 17, MORE_GAMES = 18,
            EXIT = 19, CHAMPION = 64;
    /** The save slots the option rows write, in the order of the rows. */
    private static final int[] OPTION_SLOTS = { 0, 1, 2, 3, 4, 7 };
    /** The tables of the option rows: sound, languages, difficulty, time, formation, strategy. */
    private static final int[] OPTION_TABLES = { 5, 6, 7, 8, 4, 23 };

    private Display display;
    private football midlet;
    private GameScreen2 game;
    private BaseScreen screen;
    private int[] actions;
    private TournamentScreen tournament;
    private int[] teams = new int[2];

    public GameController(Display display, football midlet) {
        this.display = display;
        this.midlet = midlet;
        BitmapFont.loadResources();
        GameScreen2.loadImages();
        game = new GameScreen2(this);
        state = TITLE;
        game.show(display);
    }

    /** Builds and shows screen id: TOURNAMENT, CHAMPION or any other of the ids above. */
    public void createScreen(int id) {
        switch (id) {
        case MAIN:
            showMenu(MAIN, 3, new int[] { PLAY, OPTIONS, HELP, CONTROLS, ABOUT, SMS, MORE_GAMES, EXIT });
            break;
        case PLAY:
            showMenu(PLAY, 12, new int[] { TRAINING, FRIENDLY, TOURNAMENT });
            break;
        case TRAINING:
            showMenu(TRAINING, 18, new int[] { 0, 1 });
            break;
        case TOURNAMENT:
            showMenu(TOURNAMENT, 16, new int[] { NEW_TOURNAMENT, 1, 2 });
            if (!TournamentScreen.hasTournament()) {
                ((MenuScreen) screen).removeItem(2);
                ((MenuScreen) screen).removeItem(1);
            }
            break;
        case FRIENDLY:
            showPickers(FRIENDLY, Strings.getStringArray(19), 2);
            break;
        case NEW_TOURNAMENT:
            // The picker is titled by the first column header of the tables, the team.
            showPickers(NEW_TOURNAMENT, new String[] { Strings.getStringArray(16)[1], Strings.getStringArray(10)[0] }, 1);
            break;
        case HELP:
            showPage(HELP, Strings.getStringArray(0), -1);
            break;
        case CONTROLS:
            showPage(CONTROLS, Strings.getStringArray(14), 15);
            break;
        case ABOUT:
            showPage(ABOUT, Strings.getStringArray(1), -1);
            break;
        case MORE_GAMES:
            football.exitToBrowser = true;
            midlet.destroyApp(true);
            break;
        case EXIT:
            midlet.destroyApp(true);
            break;
        case OPTIONS:
            if (Engine.focusTeam == null) {
                // The formation and strategy rows preview a team of its own: BaseScreen moves its
                // players every frame, which would move a live team twice.
                Engine.layout = new Config();
                Engine.focusTeam = new BattleScreen(0, Engine.layout, new Ball());
            }
            MenuScreen2 options = new MenuScreen2(Strings.getStringArray(26)[0]);
            for (int i = 0; i < OPTION_SLOTS.length; i++) {
                options.addItem(picker(Strings.getStringArray(OPTION_TABLES[i]), null,
                        SaveData.getInstance().getSlot(OPTION_SLOTS[i])));
            }
            ((SelectMenu) options.getItem(4)).selectMode = 1;
            ((SelectMenu) options.getItem(5)).selectMode = 2;
            show(options, OPTIONS, true);
            break;
        case PAUSE:
            showMenu(PAUSE, 2, new int[] { MATCH, MATCH_HELP, MAIN });
            break;
        case MATCH_HELP:
            showPage(MATCH_HELP, Strings.getStringArray(17), -1);
            break;
        case SMS:
            MenuScreen2 sms = showPage(SMS, Strings.getStringArray(27), -1);
            sms.dialog = new TextEntry(16, 86, 96, "+", 2, 0);
            break;
        case TABLE:
        case FIXTURES:
            MenuScreen2 page = new MenuScreen2(Strings.getStringArray(20)[id - TABLE]);
            // A row, which these pages do not draw, lets the fire key reach the page's continue.
            page.addText(Strings.getStringArray(20)[id - TABLE]);
            page.subScreen = tournament;
            page.state = id - TABLE + 1;
            page.mode = 2;
            onTournamentPage = true;
            show(page, id, false);
            page.setCommand(new Command(Strings.get(46), Command.BACK, 0));
            break;
        case CHAMPION:
            showMenu(CHAMPION, 9, new int[] { MAIN });
            ((MenuScreen) screen).start();
            break;
        }
    }

    public void pause() {
        SoundPlayer.getInstance().closePlayer();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == null) {
            // Fire on a tournament page: the table leads to the fixtures, the fixtures to the match.
            if (state == TABLE) {
                createScreen(FIXTURES);
            } else if (state == FIXTURES) {
                onTournamentPage = false;
                mode = 2;
                gameSession = tournament;
                startMatch(TournamentScreen.getPlayerTeam(), TournamentScreen.getNextTeam(), TOURNAMENT);
            }
            return;
        }
        if (state == TITLE) {
            enterMenus(MAIN);
        } else if (state == MATCH) {
            if (c.getPriority() == 0) {
                createScreen(PAUSE);
            } else {
                endMatch(c.getPriority());
            }
        } else if (c.getCommandType() == Command.BACK) {
            back();
        } else {
            select();
        }
    }

    private void back() {
        switch (state) {
        case PLAY:
        case OPTIONS:
        case HELP:
        case CONTROLS:
        case ABOUT:
        case SMS:
            createScreen(MAIN);
            break;
        case RESULT:
            createScreen(lastState);
            break;
        case TABLE:
        case FIXTURES:
            onTournamentPage = false;
            createScreen(TOURNAMENT);
            break;
        case PAUSE:
            state = MATCH;
            game.show(display);
            break;
        case TRAINING:
        case FRIENDLY:
        case TOURNAMENT:
            createScreen(PLAY);
            break;
        case NEW_TOURNAMENT:
            createScreen(TOURNAMENT);
            break;
        case MATCH_HELP:
            createScreen(PAUSE);
            break;
        }
    }

    private void select() {
        int index = screen instanceof MenuScreen ? ((MenuScreen) screen).selectedIndex : 0;
        int action = actions != null ? actions[index] : 0;
        switch (state) {
        case MAIN:
            createScreen(action);
            break;
        case PLAY:
            mode = index;
            createScreen(action);
            break;
        case TRAINING:
            trainingVariant = action;
            startMatch(0, 1, MAIN);
            break;
        case FRIENDLY:
            startMatch(pickerValue(0), pickerValue(1), PLAY);
            break;
        case TOURNAMENT:
            if (action == 2) {
                TournamentScreen.removeTournament();
                SaveData.getInstance().save();
                createScreen(TOURNAMENT);
                return;
            }
            if (action == NEW_TOURNAMENT) {
                createScreen(NEW_TOURNAMENT);
                return;
            }
            tournament = TournamentScreen.resumeTournament(this);
            createScreen(TournamentScreen.hasMoreRounds() ? TABLE : FIXTURES);
            break;
        case NEW_TOURNAMENT:
            tournament = TournamentScreen.startTournament(pickerValue(0), this);
            createScreen(TABLE);
            break;
        case OPTIONS:
            applyOptions();
            break;
        case PAUSE:
            if (action == MATCH) {
                back();
            } else if (action == MAIN) {
                game.cleanup();
                enterMenus(MAIN);
            } else {
                createScreen(action);
            }
            break;
        case CHAMPION:
            createScreen(MAIN);
            break;
        case RESULT:
            back();
            break;
        }
    }

    /** Writes every option row into its save slot, saves, and applies sound and language. */
    private void applyOptions() {
        SaveData save = SaveData.getInstance();
        int language = save.getSlot(1);
        for (int i = 0; i < OPTION_SLOTS.length; i++) {
            save.setSlot(OPTION_SLOTS[i], pickerValue(i));
        }
        save.save();
        if (save.getSlot(1) != language) {
            Strings.reload();
            GameData.reload();
        }
        if (save.getSlot(0) == 1) {
            SoundPlayer.getInstance().closePlayer();
        } else {
            SoundPlayer.getInstance().playTheme();
        }
        createScreen(MAIN);
    }

    private void startMatch(int team1, int team2, int after) {
        lastState = after;
        teams[0] = team1;
        teams[1] = team2;
        SoundPlayer.getInstance().closePlayer();
        game.loadGame(new SaveState(null, team1, team2));
        game.restart();
        state = MATCH;
        game.show(display);
    }

    /** Decodes the score from the command priority, releases the match and shows what follows. */
    private void endMatch(int priority) {
        GameScreen2.gameScreen.ready = false;
        int goals0 = ((priority - 1) >> 1) & 0xFF;
        int goals1 = (priority - 1) >> 9;
        if (gameSession != null) {
            state = RESULT;
            TournamentScreen.playRound();
            SaveData.getInstance().save();
            game.cleanup();
            gameSession = null;
            if (state == RESULT) {
                enterMenus(TournamentScreen.hasMoreRounds() ? TABLE : FIXTURES);
            } else if (state == TOURNAMENT) {
                // knocked out: back in the tournament menu
                SoundPlayer.getInstance().playTheme();
            }
            return;
        }
        game.cleanup();
        String[] labels = GameData.getInstance().labels;
        showPage(RESULT, new String[] { Strings.get(17), labels[teams[0]] + " " + goals0 + " - " + goals1 + " " + labels[teams[1]] }, -1);
        SoundPlayer.getInstance().playTheme();
    }

    /** Leaves the match screen for a menu: the theme may play again. */
    private void enterMenus(int id) {
        SoundPlayer.getInstance().muted = false;
        SoundPlayer.getInstance().playTheme();
        createScreen(id);
    }

    private void showMenu(int id, int table, int[] actions) {
        String[] lines = Strings.getStringArray(table);
        String[] items = new String[lines.length - 1];
        System.arraycopy(lines, 1, items, 0, items.length);
        MenuScreen menu = new MenuScreen(lines[0], items, null);
        if (id != MAIN && id != CHAMPION) {
            menu.setCommand(new Command(Strings.get(46), Command.BACK, 0));
        }
        this.actions = actions;
        show(menu, id, false);
    }

    /** A boxed text page: line 0 is the title, the others the text, then a second table's lines. */
    private MenuScreen2 showPage(int id, String[] lines, int more) {
        MenuScreen2 page = new MenuScreen2(lines[0]);
        page.show();
        for (int i = 1; i < lines.length; i++) {
            page.addText(lines[i]);
        }
        for (int i = 0; more >= 0 && i < Strings.getStringArray(more).length; i++) {
            page.addText(Strings.getStringArray(more)[i]);
        }
        show(page, id, true);
        return page;
    }

    /** A page of team pickers; the two pickers of a pair may not show the same team. */
    private void showPickers(int id, String[] lines, int count) {
        MenuScreen2 page = new MenuScreen2(lines[0]);
        String[] names = GameData.getInstance().names;
        for (int i = 0; i < count; i++) {
            SelectMenu picker = new SelectMenu(lines[i + 1], count > 1 ? page : null);
            for (int j = 0; j < names.length; j++) {
                picker.addItem(names[j], null);
            }
            picker.setSelectedIndex(i, true);
            page.addItem(picker);
        }
        show(page, id, true);
    }

    private SelectMenu picker(String[] lines, MenuScreen2 parent, int value) {
        SelectMenu picker = new SelectMenu(lines[0], parent);
        for (int i = 1; i < lines.length; i++) {
            picker.addItem(lines[i], null);
        }
        picker.setSelectedIndex(value, true);
        return picker;
    }

    private int pickerValue(int row) {
        return ((SelectMenu) ((MenuScreen2) screen).getItem(row)).selectedIndex;
    }

    private void show(BaseScreen next, int id, boolean withCommands) {
        next.setListener(this);
        if (withCommands) {
            next.setCommand(new Command(Strings.get(46), Command.BACK, 0));
            if (id == FRIENDLY || id == NEW_TOURNAMENT || id == OPTIONS || id == RESULT) {
                next.setCommand(new Command(Strings.get(50), Command.SCREEN, 0));
            }
        }
        screen = next;
        state = id;
        next.show(display);
    }
}
