/**
 * Field state runs 0 idle, 1 after begin, 2 after pause. Most read calls need 2, and stop is the
 * only way back to 0.
 */
public class MatchFacade {
    private int state;
    private boolean loopEnabled;
    public int lap;
    private int level;
    private Game engine;
    private int selectedIndex;

    public MatchFacade(int width, int height) {
        state = 0;
        loopEnabled = true;
        lap = 0;
        level = 3;
        selectedIndex = -1;
        if (engine == null)
            engine = new Game();
        Game.width = width;
        Game.height = height;
        state = 0;
    }

    public final void setSoundVolume(int soundVol) {
        Game.soundVolume = soundVol;
        applySound();
    }

    private void applySound() {
        // Before begin the racers are not started, so volume is only stored and is applied later
        // by begin.
        if (state == 0) {
            return;
        }
        engine.racers[0].applyVolumes(
                Game.soundVolume,
                Game.effectVolume,
                Engine.savedState);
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
        Game.setScreen(screen);
        engine.lap = lap;
        engine.setLevel(level);
        engine.start();
        state = 1;
        applySound();
    }

    public final void pause() {
        if (state != 1)
            throw new IllegalStateException();
        state = 2;
        engine.pause();
    }

    /**
     * Stop is allowed only from the paused state, not straight from running.
     */
    public void stop() {
        if (state != 2)
            throw new IllegalStateException();
        state = 0;
        engine.stop();
    }

    public void flush() {
        if (state != 2)
            throw new IllegalStateException();
        engine.flush();
    }

    public void reset() {
        if (state != 2)
            throw new IllegalStateException();
        engine.reset();
    }

    public final void seek(int elapsed) {
        if (state != 2)
            throw new IllegalStateException();
        engine.seek(elapsed);
    }

    public void advance() {
        if (state != 2)
            throw new IllegalStateException();
        engine.advance();
    }

    public static int getApiLevel() {
        return 11;
    }

    public final boolean readPosition(int[] dest) {
        if (state != 2)
            throw new IllegalStateException();
        if (!engine.racers[0].ease.active) {
            return false;
        }
        // x is the ease progress measured from leftBound; y places the racer on one of two edges
        // by lane.
        dest[0] = Config.leftBound + engine.racers[0].ease.getValue();
        dest[1] = (engine.racers[0].lane == 1) ? Config.minY : Config.maxY;
        dest[2] = engine.racers[0].timer.getValue();
        return true;
    }

    public final boolean readSlot(int playerIdx, int slotIdx, int[] dest, boolean[] flipDest) {
        if (state != 2)
            throw new IllegalStateException();
        Sprite sprite;
        if ((sprite = engine.racers[playerIdx].sprites[slotIdx]) == null) {
            return false;
        }
        fillState(sprite, dest, flipDest);
        return true;
    }

    public static void fillState(Sprite sprite, int[] dest, boolean[] flipDest) {
        dest[0] = sprite.getX();
        dest[1] = sprite.getY();
        dest[2] = sprite.height;
        flipDest[0] = sprite.flipped;
        dest[3] = sprite.offsetX;
        dest[4] = sprite.offsetY;
    }

    public final boolean readTrackInfo(int[] dest, boolean[] flipDest) {
        if (state != 2)
            throw new IllegalStateException();
        Body body = engine.body;
        if (body == null) {
            return false;
        }
        dest[0] = body.x;
        dest[1] = body.y;
        // Rotation is scaled by 8 before it is handed out.
        dest[2] = body.rotation << 3;
        flipDest[0] = body.visible;
        dest[3] = body.scale;
        return true;
    }

    public final boolean readCurrentSlot(int[] dest, boolean[] flipDest) {
        if (state != 2)
            throw new IllegalStateException();
        Sprite sprite = null;
        if (engine.racers[Game.playerIndex].selectedIndex != -1) {
            sprite = engine.racers[Game.playerIndex].sprites[engine.racers[Game.playerIndex].selectedIndex];
        }
        if (sprite != null) {
            fillState(sprite, dest, flipDest);
            return true;
        }
        return false;
    }

    /**
     * Unlike the other reads this one does not check state, and it reports the current frame of
     * the selected sprite only while that sprite is not done.
     */
    public final boolean readBestSlot(int[] dest, boolean[] flipDest) {
        Sprite sprite;
        if (engine.racers[Game.playerIndex].selectedIndex != -1 &&
                !(sprite = engine.racers[Game.playerIndex].sprites[engine.racers[Game.playerIndex].selectedIndex])
                        .isDone()) {
            fillState(sprite.frames[sprite.currentFrame()], dest, flipDest);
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
        return new int[] { engine.racers[0].lapCount, engine.racers[1].lapCount };
    }

    public final int selectIndex() {
        if (state != 2)
            throw new IllegalStateException();
        selectedIndex = engine.chooseIndex(Game.selection);
        return selectedIndex;
    }

    public final int getSegmentLength(int playerIdx) {
        if (state != 2)
            throw new IllegalStateException();
        return engine.racers[playerIdx].segmentLength;
    }

    public final int getSlotWidth(int playerIdx, int slotIdx) {
        if (state != 2)
            throw new IllegalStateException();
        if (engine.racers[playerIdx].sprites[slotIdx] != null) {
            return engine.racers[playerIdx].sprites[slotIdx].kind;
        }
        // Empty slots report 2 as their width.
        return 2;
    }

    public final int getProgress() {
        if (state != 2)
            throw new IllegalStateException();
        return engine.progress;
    }

    public final int getCount() {
        if (state != 2)
            throw new IllegalStateException();
        return Game.count;
    }

    /**
     * Returns true only when paused, selection is 0 and the game state is 6, 7 or 9; it never
     * throws.
     */
    public final boolean isReady() {
        if (state == 2)
            if ((Settings.getState() == 9
                    || Settings.getState() == 7 || Settings.getState() == 6) && Game.selection == 0)
                return true;
        return false;
    }
}
