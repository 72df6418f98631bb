import javax.microedition.lcdui.Graphics;

/**
 * The match view: draws the pitch, the teams, the ball, the score and the clock, and holds the
 * hint, overlay and formation-preview state that the match and the menus read.
 * SKELETON: members as their callers use them; the bodies come with the match view.
 */
public final class Engine {
    public static int ticks = 0;
    // The hint board (shown from states 18, 21, 20, 3, 6 and 7 on; key 0 or the set piece closes
    // it) and the overlay board.
    private static boolean hintVisible = false;
    private static boolean overlayVisible = false;
    public static BattleScreen focusTeam;
    public static Config layout;
    public static CameraProjector camera;
    private static Engine instance;

    public Engine(GameScreen screen) {
        instance = this;
    }

    public static Engine getInstance() {
        return instance;
    }

    public void setParam(int index, int value) {
    }

    public void init() {
    }

    public void tick() {
        switch (Settings.getState()) {
        case 21:
            // The transition lasts 25 ticks, then goes on to the state requested meanwhile.
            if (++ticks >= 25) {
                Settings.setState(Settings.pendingState);
            }
            break;
        case 18:
            // Before a kick-off the hint board stays up until key 0 closes it.
            if (!hintVisible) {
                Settings.setState(11);
            }
            break;
        case 24:
            // Match over: the result goes back to GameScreen once.
            if (!MatchManager.instance.paused) {
                MatchManager.instance.exitMatch();
            }
            break;
        }
    }

    public void paint(Graphics g, int width, int height) {
    }

    public void drawShape(Graphics g, int a, int b, int width, int height, int c, int d, int e) {
    }

    public void beginTransition() {
        ticks = 0;
    }

    public static void setActive(boolean active) {
        hintVisible = active;
    }

    public static void cleanup() {
    }

    public static void setRunning(boolean running) {
    }

    public static void releaseImages() {
    }

    public static boolean isHintVisible() {
        return hintVisible;
    }

    public static void setHintVisible(boolean visible) {
        hintVisible = visible;
    }

    public static boolean isOverlayVisible() {
        return overlayVisible;
    }

    public static void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
    }

    public static void onStateChange() {
        hintVisible = false;
    }

    public static boolean isMenuOpen() {
        return false;
    }

    public static void drawMinimap(Graphics g, short width, short height, boolean a, boolean b) {
    }

    public static void drawText(Graphics g, String text, int width, int height, boolean box) {
    }
}
