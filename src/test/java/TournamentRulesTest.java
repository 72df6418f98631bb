/*
 * Enters one match from the play menu, then runs TournamentScreen's rounds directly. play sets
 * both teams' goals, puts the controller back in the match state and calls playRound, as a
 * finished match would. The static fields currentRound and results are read by reflection to
 * follow and rig the group table. The tests show six group rounds, then two-legged ties from round
 * 6 and a final at round 10; a run that ends without the title leaves state 2, the title state 64.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tournament's rules: who leaves the group, who is knocked out, and the champion. */
public class TournamentRulesTest {
    /**
     * The controller on which every test starts tournaments and which play puts back into state
     * 10.
     */
    static GameController controller;

    @BeforeClass
    public static void startAMatch() throws Exception {
        final football midlet = Phone.start();
        Phone.until("the main menu", 20000, () -> midlet.game.menu.state == 1);
        controller = midlet.game.menu;
        // These keys go from the main menu into a match, which gives MatchManager.instance the
        // teams that play writes goals to.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.until("a match", 10000, () -> controller.state == 10 && !GameScreen.loading && MatchManager.instance.teams != null);
    }

    /** Plays the next round with this score for slot 0; true while the run goes on. */
    static boolean play(int own, int other) throws Exception {
        MatchManager.instance.teams[0].goals = own;
        MatchManager.instance.teams[1].goals = other;
        // Each round is played as if a match had just ended in state 10.
        controller.state = 10;
        TournamentScreen.playRound();
        return TournamentScreen.hasTournament();
    }

    static int round() throws Exception {
        return ((Integer) Phone.field(TournamentScreen.class, "currentRound")).intValue();
    }

    @Test
    public void theGroupLetsTheTopTwoOnTiesIncluded() throws Exception {
        TournamentScreen.startTournament(5, controller);
        for (int i = 0; i < 6; i++) {
            // Six losses: play stays true through the first five and only the sixth may end the
            // run.
            assertTrue(play(0, 1) || i == 5);
        }
        assertFalse("no point in six games is out", TournamentScreen.hasTournament());
        assertEquals(2, controller.state);

        // Second run: six draws give slot 0 six points, and the other slots are rigged to match.
        TournamentScreen.startTournament(5, controller);
        int[][][] results = (int[][][]) Phone.field(TournamentScreen.class, "results");
        for (int i = 0; i < 6; i++) {
            if (i == 5) {
                // every other game a draw too, so all four end on six points
                for (int slot = 1; slot < 4; slot++) {
                    // Only the first five rounds are rewritten; the sixth is filled in by the play
                    // call that follows.
                    for (int r = 0; r < 5; r++) {
                        results[slot][r][0] = results[slot][r][1] = 1;
                    }
                }
            }
            play(1, 1);
        }
        assertTrue("a tie for the top two goes on", TournamentScreen.hasTournament());
        // The run goes on into round 6, the first knockout round.
        assertEquals(6, round());
        assertTrue(TournamentScreen.hasMoreRounds());
    }

    @Test
    public void onlyASecondLegLostKnocksOutAndTheFinalWonCrowns() throws Exception {
        TournamentScreen.startTournament(5, controller);
        for (int i = 0; i < 6; i++) {
            // Six wins take the group and reach round 6.
            play(3, 0);
        }
        assertEquals(6, round());
        assertTrue("a first leg lost is not the end", play(0, 2));
        assertFalse(TournamentScreen.hasMoreRounds());
        assertFalse("a second leg lost is", play(0, 1));
        assertEquals(2, controller.state);

        TournamentScreen.startTournament(5, controller);
        // Six 3-0 wins then four 2-2 draws reach round 10, so drawn legs knock nobody out.
        for (int i = 0; i < 10; i++) {
            play(i < 6 ? 3 : 2, i < 6 ? 0 : 2);
        }
        assertEquals(10, round());
        SoundPlayer.getInstance().muted = false; // as the end of a match leaves it
        assertFalse("the final ends the run", play(1, 0));
        // State 64 shows the champion screen, whose own state goes from 2 to 1 after the
        // celebration, when the menu theme is back.
        Phone.until("the champion", 3000, () -> controller.state == 64);
        Thread.sleep(500);
        Phone.screen("champion");
        MenuScreen champion = (MenuScreen) Phone.field(controller, "screen");
        assertEquals(2, champion.state);
        Phone.until("the menu after the celebration", 6000, () -> champion.state == 1);
        assertEquals(3, Phone.field(SoundPlayer.getInstance(), "currentSound"));
    }
}
