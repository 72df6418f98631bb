/**
 * Field state runs 0 idle, 1 after begin, 2 after pause. Most read calls need 2, and stop is the
 * only way back to 0.
 */
public class MatchFacade {
    private int state;
    private boolean loopEnabled;
    public int lap;
    private int level;
    private MatchManager engine;
    // The formation (save slot 4) that GameScreen hands over as the sound volume.
    private int soundVolume;

    public MatchFacade(int width, int height) {
        state = 0;
        loopEnabled = true;
        lap = 0;
        level = 3;
        if (engine == null)
            engine = new MatchManager();
        state = 0;
    }

    public final void setSoundVolume(int soundVol) {
        soundVolume = soundVol;
        applySound();
    }

    private void applySound() {
        // Before begin the racers are not started, so volume is only stored and is applied later
        // by begin.
        if (state == 0) {
            return;
        }
        engine.teams[MatchManager.activeTeam].selectSlot(
                soundVolume,
                SaveData.getInstance().getSlot(7),
                engine.pitch);
    }

    /**
     * Settings must be fixed before begin; begin passes lap and level to the engine once.
     */
    public final void setLoopEnabled(boolean loopEnabled) {
        if (state != 0)
            throw new IllegalStateException();
        this.loopEnabled = loopEnabled;
    }

    public final void setLevel(int level) {
        if (state != 0)
            throw new IllegalStateException();
        this.level = level;
    }

    public final void begin(GameScreen screen) {
        if (state != 0)
            throw new IllegalStateException();
        // The screen is set before start so the engine has its target when it begins.
        MatchManager.setHost(screen);
        engine.formationIndex = lap;
        engine.setFrameRate(level);
        engine.startMatch();
        state = 1;
        applySound();
    }

    public final void pause() {
        if (state != 1)
            throw new IllegalStateException();
        state = 2;
        engine.resumeMatch();
    }

    /**
     * Stop is allowed only from the paused state, not straight from running.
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

    public final void seek(int elapsed) {
        if (state != 2)
            throw new IllegalStateException();
        engine.handleKey(elapsed);
    }

    public void advance() {
        if (state != 2)
            throw new IllegalStateException();
        engine.update();
    }

    public static int getApiLevel() {
        return 11;
    }

    public final boolean readPosition(int[] dest) {
        if (state != 2)
            throw new IllegalStateException();
        if (!engine.teams[0].aimMeter.active) {
            return false;
        }
        // x is the ease progress measured from leftBound; y places the racer on one of two edges
        // by lane.
        dest[0] = Config.leftBound + engine.teams[0].aimMeter.getValue();
        dest[1] = (engine.teams[0].side == 1) ? Config.minY : Config.maxY;
        dest[2] = engine.teams[0].powerMeter.getValue();
        return true;
    }

    public final boolean readSlot(int playerIdx, int slotIdx, int[] dest, boolean[] flipDest) {
        if (state != 2)
            throw new IllegalStateException();
        Walker sprite;
        if ((sprite = engine.teams[playerIdx].players[slotIdx]) == null) {
            return false;
        }
        fillState(sprite, dest, flipDest);
        return true;
    }

    public static void fillState(Walker sprite, int[] dest, boolean[] flipDest) {
        dest[0] = sprite.getDrawX();
        dest[1] = sprite.getDrawY();
        dest[2] = sprite.height;
        dest[3] = sprite.offsetX;
        dest[4] = sprite.offsetY;
    }

    public final boolean readTrackInfo(int[] dest, boolean[] flipDest) {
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
        dest[3] = body.accum;
        return true;
    }

    public final boolean readCurrentSlot(int[] dest, boolean[] flipDest) {
        if (state != 2)
            throw new IllegalStateException();
        Walker sprite = null;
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
    public final boolean readBestSlot(int[] dest, boolean[] flipDest) {
        Walker sprite;
        if (engine.teams[MatchManager.activeTeam].holderIndex != -1 &&
                !(sprite = engine.teams[MatchManager.activeTeam].players[engine.teams[MatchManager.activeTeam].holderIndex])
                        .isQueueEmpty()) {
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

    public final int[] getLapCounts() {
        if (state != 2)
            throw new IllegalStateException();
        return new int[] { engine.teams[0].goals, engine.teams[1].goals };
    }

    public final int getSlotWidth(int playerIdx, int slotIdx) {
        if (state != 2)
            throw new IllegalStateException();
        if (engine.teams[playerIdx].players[slotIdx] != null) {
            return engine.teams[playerIdx].players[slotIdx].kind;
        }
        // Empty slots report 2 as their width.
        return 2;
    }

    public final int getProgress() {
        if (state != 2)
            throw new IllegalStateException();
        return engine.seconds;
    }
}
