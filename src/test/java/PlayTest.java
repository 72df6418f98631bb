import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Matches from the menus as a player plays them: a friendly between two picked teams, paused and
 * continued, ended with its result; then a training match left from the pause menu.
 */
public class PlayTest {
    static football midlet;

    static int state() {
        return midlet.game.menu.state;
    }

    static boolean suspended() throws Exception {
        return ((Boolean) Phone.field(MatchManager.instance, "suspended")).booleanValue();
    }

    @Test
    public void friendlyAndTrainingArePlayedPausedAndLeft() throws Exception {
        midlet = Phone.start();
        Phone.until("the main menu", 20000, () -> state() == 1);
        assertEquals(3, Phone.field(SoundPlayer.getInstance(), "currentSound"));
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.until("the team pickers", 3000, () -> state() == 5);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.until("the friendly", 10000, () -> state() == 10 && !GameScreen.loading && MatchManager.instance.teams != null);
        assertEquals(1, GameController.mode);
        int[] teams = (int[]) Phone.field(Engine.getInstance(), "teamIds");
        assertEquals("team 1 skips team 2's Italy", 2, teams[0]);
        assertEquals(0, teams[1]);
        assertNotEquals("no theme in a match", 3, Phone.field(SoundPlayer.getInstance(), "currentSound"));

        // The player's keys reach the match: 0 closes the kick-off board.
        Phone.until("the kick-off board", 5000, () -> Engine.isHintVisible());
        Phone.key('0');
        assertFalse(Engine.isHintVisible());

        // Pause: the match stops while the menu is open and goes on after.
        Phone.key(Phone.SOFT_LEFT);
        Phone.until("the pause menu", 3000, () -> state() == 11);
        assertTrue(suspended());
        Phone.screen("pause-menu");
        Phone.key(Phone.FIRE);
        Phone.until("the match again", 3000, () -> state() == 10);
        Phone.key(Phone.UP);
        assertFalse(suspended());

        // The end: the score comes back, is shown, and back leads to the play menu.
        TournamentTest.finish(3, 1);
        Phone.until("the result", 10000, () -> state() == 13);
        assertFalse(GameScreen2.gameScreen.ready);
        Phone.screen("result");
        assertEquals(3, Phone.field(SoundPlayer.getInstance(), "currentSound"));
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the play menu", 3000, () -> state() == 3);

        // A second match: training, left from the pause menu.
        Phone.key(Phone.FIRE);
        Phone.until("the training menu", 3000, () -> state() == 4);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.until("the training", 10000, () -> state() == 10 && !GameScreen.loading && Engine.getInstance() != null);
        assertEquals(0, GameController.mode);
        assertEquals(1, GameController.trainingVariant);
        Phone.screen("training");
        Phone.key(Phone.SOFT_LEFT);
        Phone.until("the pause menu", 3000, () -> state() == 11);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.until("the main menu", 3000, () -> state() == 1);
        assertEquals(null, GameScreen2.gameScreen.engine);
    }
}
