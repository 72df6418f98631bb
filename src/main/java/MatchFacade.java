/**
 * Wraps one MatchManager and gates every call with a state of 0, 1 or 2. In state 0 the settings
 * and the formation can be set, and begin hands difficulty and length to the engine, starts the
 * match and moves to 1. pause moves from 1 to 2 and calls resumeMatch. Only state 2 allows key
 * presses, updates and the reads that copy positions, scores and status into the caller's arrays.
 * stop goes from 2 back to 0 and stops the engine.
 */
public class MatchFacade {
    private int state;
    private boolean loopEnabled;
    public int difficulty;
    private int matchMinutes;
    private MatchManager engine;
    // The formation (save slot 4) that GameScreen hands over.
    private int formation;

    /**
     * The engine is built here, not in begin, so settings changed in state 0 only touch this
     * facade's fields until begin passes them on.
     */
    public MatchFacade(int width, int height) {
        state = 0;
        loopEnabled = true;
        difficulty = 0;
        matchMinutes = 3;
        if (engine == null)
            engine = new MatchManager();
        state = 0;
    }

    public final void setFormation(int index) {
        formation = index;
        applyFormation();
    }

    private void applyFormation() {
        // Before begin the teams are not built, so the formation is only stored and is applied
        // later by begin.
        if (state == 0) {
            return;
        }
        // The formation is applied only to the team MatchManager.activeTeam names, together with
        // save slot 7 and the engine's pitch.
        engine.teams[MatchManager.activeTeam].selectSlot(
                formation,
                SaveData.getInstance().getSlot(7),
                engine.pitch);
    }

    /**
     * Settings must be fixed before begin; begin passes difficulty and matchMinutes to the engine
     * once.
     */
    public final void setLoopEnabled(boolean loopEnabled) {
        if (state != 0)
            throw new IllegalStateException();
        this.loopEnabled = loopEnabled;
    }

    public final void setMatchMinutes(int matchMinutes) {
        if (state != 0)
            throw new IllegalStateException();
        this.matchMinutes = matchMinutes;
    }

    public final void begin(GameScreen screen) {
        if (state != 0)
            throw new IllegalStateException();
        // The host is set before startMatch so that the match starts with a screen to report to.
        MatchManager.setHost(screen);
        engine.difficulty = difficulty;
        engine.setMatchLength(matchMinutes);
        engine.startMatch();
        // The state moves to 1 before applyFormation runs; in state 0 that call would return early
        // and the stored formation would not be applied.
        state = 1;
        applyFormation();
    }

    public final void pause() {
        if (state != 1)
            throw new IllegalStateException();
        state = 2;
        engine.resumeMatch();
    }

    /**
     * Returning to 0 lets setLoopEnabled, setMatchMinutes and begin run again for a new match.
     */
    public void stop() {
        if (state != 2)
            throw new IllegalStateException();
        state = 0;
        engine.stopMatch();
    }

    public void flush() {
        if (state != 2)
            throw new IllegalStateException();
        engine.deactivate();
    }

    public void reset() {
        if (state != 2)
            throw new IllegalStateException();
        engine.activate();
    }

    public final void pressKey(int key) {
        if (state != 2)
            throw new IllegalStateException();
        engine.handleKey(key);
    }

    public void advance() {
        if (state != 2)
            throw new IllegalStateException();
        engine.update();
    }

    public static int getApiLevel() {
        return 11;
    }

    /**
     * Only team 0's meters are read. dest[0] is the aim as an x offset from Config.leftBound,
     * dest[1] the goal line of the far end (minY when team 0's side is 1, otherwise maxY), and
     * dest[2] the power meter's value.
     */
    public final boolean readKickAim(int[] dest) {
        if (state != 2)
            throw new IllegalStateException();
        if (!engine.teams[0].aimMeter.active) {
            return false;
        }
        dest[0] = Config.leftBound + engine.teams[0].aimMeter.getValue();
        dest[1] = (engine.teams[0].side == 1) ? Config.minY : Config.maxY;
        dest[2] = engine.teams[0].powerMeter.getValue();
        return true;
    }

    public final boolean readPlayer(int team, int index, int[] dest, boolean[] flipDest) {
        if (state != 2)
            throw new IllegalStateException();
        Walker sprite;
        if ((sprite = engine.teams[team].players[index]) == null) {
            return false;
        }
        fillState(sprite, dest, flipDest);
        return true;
    }

    /**
     * Writes five entries: draw x and y, height, offsetX and offsetY, so dest needs a length of at
     * least 5. flipDest is not written.
     */
    public static void fillState(Walker sprite, int[] dest, boolean[] flipDest) {
        dest[0] = sprite.getDrawX();
        dest[1] = sprite.getDrawY();
        dest[2] = sprite.height;
        dest[3] = sprite.offsetX;
        dest[4] = sprite.offsetY;
    }

    public final boolean readBall(int[] dest, boolean[] flipDest) {
        if (state != 2)
            throw new IllegalStateException();
        Ball body = engine.ball;
        if (body == null) {
            return false;
        }
        dest[0] = body.getDrawX();
        dest[1] = body.getDrawY();
        // The direction is scaled by 8 before it is handed out.
        dest[2] = body.direction << 3;
        // The height of the ball in the air.
        dest[3] = body.altitude;
        return true;
    }

    public final boolean readSelectedPlayer(int[] dest, boolean[] flipDest) {
        if (state != 2)
            throw new IllegalStateException();
        Walker sprite = null;
        // A holderIndex of -1 means no one is selected. An empty slot, as after a sending-off,
        // also leads to false.
        if (engine.teams[MatchManager.activeTeam].holderIndex != -1) {
            sprite = engine.teams[MatchManager.activeTeam].players[engine.teams[MatchManager.activeTeam].holderIndex];
        }
        if (sprite != null) {
            fillState(sprite, dest, flipDest);
            return true;
        }
        return false;
    }

    /**
     * Unlike the other reads this one does not check state, and it reports the pass target the
     * selected player aims at, only while that player's queue is not empty.
     */
    public final boolean readPassTarget(int[] dest, boolean[] flipDest) {
        Walker sprite;
        if (engine.teams[MatchManager.activeTeam].holderIndex != -1 &&
                !(sprite = engine.teams[MatchManager.activeTeam].players[engine.teams[MatchManager.activeTeam].holderIndex])
                        .isQueueEmpty()) {
            // Reports the walker at the selector's current queue index, which is the mate a pass
            // would go to.
            fillState(sprite.queue[sprite.currentQueueIndex()], dest, flipDest);
            return true;
        }
        return false;
    }

    public final int getStatus() {
        if (state != 2)
            throw new IllegalStateException();
        return Settings.getState();
    }

    public final int[] getScores() {
        if (state != 2)
            throw new IllegalStateException();
        // A new array is built on each call, so the caller may keep it without seeing later goals.
        return new int[] { engine.teams[0].goals, engine.teams[1].goals };
    }

    public final int getPlayerKind(int team, int index) {
        if (state != 2)
            throw new IllegalStateException();
        if (engine.teams[team].players[index] != null) {
            return engine.teams[team].players[index].kind;
        }
        // An empty slot is reported as kind 2, so a caller testing for kind 3 (the keeper in
        // Engine) treats it as an outfield player.
        return 2;
    }

    public final int getProgress() {
        if (state != 2)
            throw new IllegalStateException();
        return engine.minutesPlayed;
    }
}
