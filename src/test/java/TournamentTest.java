import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * A tournament from the menus: a new run with a picked team, its table and fixtures, a match whose
 * result enters the table, continue after a restart of the emulator, and abandon.
 */
public class TournamentTest {
    static football midlet;

    static int state() {
        return midlet.game.menu.state;
    }

    /** Starts the game, keeping the record store between starts, and opens play, tournament. */
    static void startAtTheTournamentMenu() throws Exception {
        midlet = Phone.start("file");
        Phone.until("the main menu", 20000, () -> state() == 1);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.until("the tournament menu", 3000, () -> state() == 2);
    }

    /** Ends the match in play the way the match ends itself (state 24), with this score. */
    static void finish(int goals0, int goals1) throws Exception {
        Phone.until("the match", 10000, () -> !GameScreen.loading && MatchManager.instance.teams != null);
        Phone.until("the end of the match", 10000, () -> {
            MatchManager.instance.teams[0].goals = goals0;
            MatchManager.instance.teams[1].goals = goals1;
            Settings.setState(24);
            return Settings.getState() == 24;
        });
    }

    static int[][][] results() throws Exception {
        return (int[][][]) Phone.field(TournamentScreen.class, "results");
    }

    @Test
    public void newTournamentPlaysARoundAndContinuesAfterARestart() throws Exception {
        File home = new File("target/home");
        new File(home, ".microemulator/suite-null/1.rs").delete();
        System.setProperty("user.home", home.getAbsolutePath());
        startAtTheTournamentMenu();
        Phone.key(Phone.FIRE);
        Phone.until("the team picker", 3000, () -> state() == 7);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.until("the group table", 3000, () -> state() == 8);
        assertEquals(2, TournamentScreen.getPlayerTeam());
        assertTrue(TournamentScreen.hasTournament());
        Phone.screen("tournament-table");
        Phone.key(Phone.FIRE);
        Phone.until("the fixtures", 3000, () -> state() == 9);
        Phone.screen("tournament-fixtures");
        int opponent = TournamentScreen.getNextTeam();
        Phone.key(Phone.FIRE);
        Phone.until("the match", 3000, () -> state() == 10);
        assertEquals(2, GameController.mode);
        assertTrue(GameController.gameSession != null);

        finish(2, 1);
        Phone.until("the table after the match", 10000, () -> state() == 8);
        assertNull(GameController.gameSession);
        int[][][] results = results();
        assertEquals(2, results[0][0][0]);
        assertEquals(1, results[0][0][1]);
        assertEquals(1, results[1][0][0]);
        assertNotEquals("the other group match is played too", -1, results[2][0][0]);
        assertEquals(results[2][0][0], results[3][0][1]);
        Phone.screen("tournament-table-round1");

        // Leave and start again: continue goes on at the same round, against the next opponent.
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the tournament menu", 3000, () -> state() == 2);
        midlet.destroyApp(true);
        results[0][0][0] = 99;
        startAtTheTournamentMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.until("the group table", 3000, () -> state() == 8);
        assertEquals(2, TournamentScreen.getPlayerTeam());
        assertEquals(2, results()[0][0][0]);
        assertEquals(-1, results()[0][1][0]);
        assertEquals(opponent, TournamentScreen.getNextTeam());

        // Abandon removes it: the menu offers only a new one, after a restart too.
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the tournament menu", 3000, () -> state() == 2);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.until("the tournament menu again", 3000, () -> !TournamentScreen.hasTournament());
        assertFalse(TournamentScreen.hasTournament());
        assertEquals(0, StartTest.savedSlot(5));
    }
}
