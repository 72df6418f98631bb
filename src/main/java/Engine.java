import javax.microedition.lcdui.Graphics;

/**
 * The match view: draws the pitch, the teams, the ball, the score and the clock, and holds the
 * hint, overlay and formation-preview state that the match and the menus read.
 * SKELETON: members as their callers use them; the bodies come with the match view.
 */
public final class Engine {
    public static int ticks = 0;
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
    }

    public void paint(Graphics g, int width, int height) {
    }

    public void drawShape(Graphics g, int a, int b, int width, int height, int c, int d, int e) {
    }

    public void beginTransition() {
    }

    public static void setActive(boolean active) {
    }

    public static void cleanup() {
    }

    public static void setRunning(boolean running) {
    }

    public static void releaseImages() {
    }

    public static boolean isHintVisible() {
        return false;
    }

    public static void setHintVisible(boolean visible) {
    }

    public static boolean isOverlayVisible() {
        return false;
    }

    public static void setOverlayVisible(boolean visible) {
    }

    public static void onStateChange() {
    }

    public static boolean isMenuOpen() {
        return false;
    }

    public static void drawMinimap(Graphics g, short width, short height, boolean a, boolean b) {
    }

    public static void drawText(Graphics g, String text, int width, int height, boolean box) {
    }
}
