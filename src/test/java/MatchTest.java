import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Matches started the way GameScreen2 starts them (a GameScreen, the two team ids, startLoading) and run
 * frame by frame as GameScreen2 runs them, headless. Each frame lets 80 ms of match clock pass (the
 * canvas frame time), so a match of the shortest length plays in a few thousand frames.
 */
public class MatchTest {
    private static Field lastTime;
    private GameScreen screen;
    private MatchManager match;

    @BeforeClass
    public static void startPhone() throws Exception {
        final football midlet = Phone.start();
        Phone.until("the main menu", 20000, () -> midlet.game.menu.state == 1);
        SaveData.getInstance().setSlot(0, 1); // sound off: the headless host has no MIDI line
        lastTime = MatchManager.class.getDeclaredField("lastTime");
        lastTime.setAccessible(true);
    }

    /** A friendly (mode 1) or training (0) match of teams 0 and 1; human false lets the computer play team 0 too. */
    private void start(int mode, boolean human) throws Exception {
        GameController.mode = mode;
        screen = new GameScreen(132, 176);
        screen.setFirstTeam(0);
        screen.setSecondTeam(1);
        screen.startLoading();
        Phone.until("loading", 10000, () -> !GameScreen.loading);
        match = MatchManager.instance;
        match.teams[0].setHumanControlled(human);
    }

    private void frame() throws Exception {
        long time = lastTime.getLong(match);
        if (time != 0) {
            lastTime.setLong(match, time - 80);
        }
        screen.advance();
    }

    /** A key as GameScreen2.handleKey passes it on: 0 closes an open hint, the rest go to the match. */
    private void key(int code) {
        if (Engine.isHintVisible() && code == 48) {
            if (MatchManager.period != 4 || Settings.getState() != 21) {
                Engine.hideHint();
            }
            return;
        }
        screen.handleKey(code, 0);
    }

    /** One frame of a player who only closes the board before a kick-off (0) and kicks off (fire). */
    private int step() throws Exception {
        if (Settings.getState() == 18) {
            key(48);
        } else if (Settings.getState() == 12) {
            key(53);
        }
        frame();
        return Settings.getState();
    }

    /** Steps until the state is wanted, the match is over or frames have passed; returns the states met. */
    private Set<Integer> playUntil(int wanted, int frames) throws Exception {
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < frames && Settings.getState() != wanted && !screen.ready; i++) {
            seen.add(Integer.valueOf(step()));
        }
        return seen;
    }

    @Test
    public void keysControlTheHumanTeam() throws Exception {
        start(1, true);
        BattleScreen team = match.teams[0];
        playUntil(0, 500);
        for (int i = 0; i < 300 && (team.receiver == -1 || team.holderIndex != team.receiver); i++) {
            frame();
        }
        assertTrue("the kick-off reaches the human team", team.holderIndex != -1 && team.holderIndex == team.receiver);

        // right (6) runs the selected player to the right with the ball
        Walker runner = team.players[team.holderIndex];
        int x = runner.posX;
        key(54);
        for (int i = 0; i < 5; i++) {
            frame();
        }
        assertEquals(2, MatchManager.direction);
        assertTrue("moved right", runner.posX > x);

        // fire passes to a team mate
        team.queueByFacing(team.holderIndex);
        assertTrue("a team mate to pass to", !runner.isQueueEmpty());
        Walker mate = runner.queue[runner.currentQueueIndex()];
        key(53);
        assertEquals(-1, team.receiver);
        assertTrue("the ball flies to the mate", match.ball.state == 2 && team.passInFlight && team.ballDest == mate.unitIndex);

        // 0 shoots: a carrier near the far goal facing it kicks at the goal mouth
        if (Engine.isHintVisible()) {
            key(48);
        }
        Settings.setState(0);
        team.startDribble(5);
        team.selectPlayer(5);
        runner = team.players[5];
        runner.setPosition(Config.centerX - runner.offsetX, Config.bottomY - team.field.depth / 2);
        runner.normalizeDirection(4);
        team.placeBallAtFeet();
        key(48);
        Ball ball = match.ball;
        assertEquals(-1, team.receiver);
        assertTrue("the ball goes down the pitch", ball.state == 2 && ball.velY > 0);
        int atLine = ball.getDrawX() + ball.velX * (Config.bottomY - ball.getDrawY()) / ball.velY;
        assertTrue("aimed between the posts: " + atLine, atLine > Config.leftBound && atLine < Config.rightBound);

        // * switches to the player nearest the ball while the other team has it
        BattleScreen other = match.teams[1];
        for (int i = 0; i < 3000 && other.receiver == -1; i++) {
            step();
        }
        assertTrue("the other team gets the ball", other.receiver != -1);
        team.selectPlayer(team.preferredPlayer == 1 ? 2 : 1);
        key(42);
        assertEquals(team.preferredPlayer, team.holderIndex);
    }

    @Test
    public void computerMatchesPlayToTheEnd() throws Exception {
        SaveData.getInstance().setSlot(2, 2); // friendly setting 2: both teams of the same level
        Set<Integer> seen = new HashSet<Integer>();
        int[] goals = new int[2];
        int sentOff = 0;
        int periods = 0;
        List<Integer> events = Arrays.asList(4, 21, 11, 12, 16, 6);
        for (int m = 0; m < 12 && (m < 3 || !seen.containsAll(events) || goals[0] == 0 || goals[1] == 0 || sentOff == 0 || periods < 4); m++) {
            start(1, false);
            // every player has been booked once already, so the next foul sends the fouler off
            for (int t = 0; t < 2; t++) {
                for (int i = 0; i < 11; i++) {
                    match.teams[t].players[i].fouls = 1;
                }
            }
            int kickOffs = 0;
            for (int i = 0; i < 20000 && !screen.ready; i++) {
                int before = Settings.getState();
                int now = step();
                if (before == 15 && now == 18) {
                    kickOffs++;
                }
                seen.add(Integer.valueOf(now));
            }
            assertTrue("the match ends: state " + Settings.getState() + " period " + MatchManager.period, screen.ready);
            int[] score = screen.getScores();
            assertEquals(match.teams[0].goals, score[0]);
            assertEquals(match.teams[1].goals, score[1]);
            assertNotEquals("a knockout match has a winner", score[0], score[1]);
            assertEquals("a board before the kick-off of each period after the first", MatchManager.period == 1 ? 1 : 3, kickOffs);
            goals[0] += score[0];
            goals[1] += score[1];
            periods = Math.max(periods, MatchManager.period);
            for (int t = 0; t < 2; t++) {
                for (int i = 0; i < 11; i++) {
                    sentOff += match.teams[t].players[i] == null ? 1 : 0;
                }
            }
            screen.stop();
        }
        SaveData.getInstance().setSlot(2, 0);
        assertTrue("both teams score", goals[0] > 0 && goals[1] > 0);
        assertTrue("a goal, its transition and the kick-off after it; a foul break and its free kick", seen.containsAll(events));
        assertTrue("a second foul sends a player off and play goes on", sentOff > 0);
        assertEquals("some draw goes to penalties", 4, periods);
    }

    @Test
    public void ballOutOfPlayRestartsPlay() throws Exception {
        start(1, false);
        playUntil(0, 500);

        // over the left touchline, last touched by side 0: throw-in for side 1, taken, play goes on
        kick(0, Config.innerLeft + 3000, Config.centerY, -Config.worldWidth, Config.centerY);
        playUntil(1, 300);
        assertEquals(1, Settings.getState());
        assertEquals(1, MatchManager.activeSide);
        playUntil(0, 2000);
        assertEquals(0, Settings.getState());

        // over side 0's goal line wide of the posts: a goal kick after side 1 touched it last, a
        // corner after side 0 did
        kick(1, Config.innerLeft + 3000, Config.topY + 3000, Config.innerLeft + 3000, 0);
        playUntil(3, 300);
        assertEquals(3, Settings.getState());
        assertEquals(0, MatchManager.activeSide);
        playUntil(0, 2000);
        assertEquals(0, Settings.getState());
        // the corner waits for the players sent into the box (forwards, inner midfielders), here
        // from the other end
        BattleScreen taker = match.teams[match.teamIndexOf(1)];
        boolean[] sent = new boolean[11];
        for (int i = 1; i < 11; i++) {
            Walker p = taker.players[i];
            sent[i] = p.kind == 0 || p.kind == 1 && p.wing == 1;
            p.setPosition(Config.innerLeft + 1000 * i, sent[i] ? Config.bottomY - 3000 : Config.topY + 3000);
        }
        kick(0, Config.innerLeft + 3000, Config.topY + 3000, Config.innerLeft + 3000, 0);
        playUntil(2, 300);
        assertEquals(2, Settings.getState());
        assertEquals(1, MatchManager.activeSide);
        for (int i = 0; i < 2000 && Settings.getState() == 2; i++) {
            step();
        }
        for (int i = 1; i < 11; i++) {
            assertTrue("still on the way: " + i, !sent[i] || i == taker.ballDest || !taker.players[i].walking);
        }
        playUntil(0, 2000);
        assertEquals(0, Settings.getState());

        // low between the posts into side 0's goal: a goal for the team of side 1, then kick-off
        BattleScreen keeper = match.teams[0].side == 0 ? match.teams[0] : match.teams[1];
        BattleScreen scorer = keeper == match.teams[0] ? match.teams[1] : match.teams[0];
        int goals = scorer.goals;
        keeper.players[0].setPosition(Config.innerLeft, Config.topY);
        kick(1, Config.centerX, Config.topY + 2000, Config.centerX, 0);
        playUntil(4, 300);
        assertEquals(4, Settings.getState());
        assertEquals(goals + 1, scorer.goals);
        assertTrue("the goal board, then kick-off", playUntil(12, 2000).containsAll(Arrays.asList(21, 11)));
    }

    @Test
    public void aPlayerSeesTheNearestOpponentFirstAndTurnsToLevelSpots() throws Exception {
        start(1, false);
        Walker player = match.teams[0].players[5];
        Walker[] others = match.teams[1].players;
        for (int i = 1; i < others.length; i++) {
            others[i].setPosition(Config.innerLeft, Config.topY);
        }
        player.setPosition(Config.centerX, Config.centerY);
        others[1].setPosition(Config.centerX + 3000, Config.centerY);
        others[2].setPosition(Config.centerX + 1000, Config.centerY);
        match.teams[0].updateBallKeeping(5);
        assertEquals(1000, player.bounds.distanceAt(0));
        assertEquals(3000, player.bounds.distanceAt(1));

        // and turns to a spot level with it: left is 6, right 2
        int x = player.getDrawX();
        assertEquals(6, player.faceTarget(x - 1000, player.getDrawY()));
        assertEquals(6, player.direction);
        assertEquals(2, player.faceTarget(x + 1000, player.getDrawY()));
    }

    /** Kicks the ball from (x, y) towards (tx, ty) low and hard, last touched by the given side. */
    private void kick(int side, int x, int y, int tx, int ty) {
        match.teams[0].clearSelection();
        match.teams[1].clearSelection();
        match.ball.setPosition(x, y);
        match.ball.side = side;
        match.ball.launchWithSpeed(tx, ty, match.ball.kickRange, 0);
    }

    @Test
    public void drawsGoToExtraTimeAndPenaltiesOutsideTheGroupStage() throws Exception {
        start(1, false);
        levelAtFullTime(1);
        assertEquals(2, MatchManager.period);
        levelAtFullTime(3);
        assertEquals(4, MatchManager.period);
        // the teams change ends for the kicks, each keeper in the goal and area of its new end
        for (int t = 0; t < 2; t++) {
            Walker keeper = match.teams[t].players[0];
            int end = match.teams[t].side == 0 ? Config.topY : Config.bottomY;
            assertEquals(Config.midX, keeper.posX);
            assertEquals(end, keeper.posY);
            assertTrue(keeper.viewport.contains(Config.midX, end + (end == Config.topY ? 1 : -1)));
        }
        Set<Integer> seen = playUntil(-1, 40000);
        assertTrue("penalty kicks", seen.contains(Integer.valueOf(9)) && seen.contains(Integer.valueOf(17)));
        assertTrue(screen.ready);
        int[] score = screen.getScores();
        assertNotEquals(score[0], score[1]);
        screen.stop();

        // in the group stage of a tournament a draw ends the match at full time
        GameController.gameSession = new Object();
        try {
            start(1, false);
            levelAtFullTime(1);
            assertTrue(screen.ready);
            score = screen.getScores();
            assertEquals(score[0], score[1]);
            assertEquals(24, Settings.getState());
        } finally {
            GameController.gameSession = null;
        }
    }

    /** Plays to the end of the given period, levels the score while it ends, and plays on into the next. */
    private void levelAtFullTime(int period) throws Exception {
        for (int i = 0; i < 40000 && !(MatchManager.period == period && Settings.getState() == 15); i++) {
            step();
        }
        assertEquals(15, Settings.getState());
        match.teams[0].goals = match.teams[1].goals;
        for (int i = 0; i < 300 && MatchManager.period == period && !screen.ready; i++) {
            step();
        }
    }
}
