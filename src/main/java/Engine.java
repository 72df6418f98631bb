import javax.microedition.lcdui.Graphics;

/**
 * The match view: draws the pitch, the teams, the ball, the score and the clock, and holds the
 * hint, overlay and formation-preview state that the match and the menus read.
 * The view is top-down: the camera (world units) sits at the screen centre and one pixel is
 * SCALE_X world units across and SCALE_Y down, so a metre (baseWidth 768, baseHeight 1152) is 4 px
 * across and 4.5 px down. Sprite sheets (Animation): 0 and 1 the two teams, 2 the keepers, 3 the
 * referee, 4 the ball; a sheet row is a facing direction (0 up, clockwise), columns 0/1 the stride.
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
    private static final int SCALE_X = 192;
    private static final int SCALE_Y = 256;
    /**
     * The in-game text (TXT_IG line) a hint board names in each match state, -1 for none: throw-in,
     * corner, goal kick, goal, free kick, penalty, kick-off, goal (the state-21 transition), full
     * time.
     */
    private static final int[] EVENTS = { -1, 5, 6, 7, 0, -1, 8, 8, -1, 9, -1, 14, 14, -1, -1, -1, -1, -1, 14, -1, -1, 0, -1, -1, 2 };
    private static boolean running;
    private GameScreen screen;
    private final int[] teamIds = new int[2];
    private int frame;
    /** The ball as the camera follows it. */
    private final Point3 ball = new Point3(0, 0);
    /** The referee is the view's own walker: it trails the ball, 4 m left of it and 4 m below. */
    private final MovingSprite referee = new MovingSprite();
    private final int[] slot = new int[5];
    private final boolean[] flag = new boolean[1];
    /** One frame's figures (players, keepers, referee), drawn in order of their y. */
    private final int[] figureX = new int[24], figureY = new int[24], figureSheet = new int[24], figureRow = new int[24], figureCol = new int[24];

    public Engine(GameScreen screen) {
        instance = this;
        this.screen = screen;
        camera = new CameraProjector();
        layout = new Config();
        camera.camera.x = Config.centerX;
        camera.camera.y = Config.centerY;
        referee.setSize(2176, 2816);
        referee.speed = 400;
        referee.setPosition(Config.centerX - 3072 - referee.offsetX, Config.centerY + 4608 - referee.offsetY);
        referee.targetX = Config.centerX - 3072;
        referee.targetY = Config.centerY + 4608;
    }

    public static Engine getInstance() {
        return instance;
    }

    /** Index 0 and 1 are the two teams' ids, which pick their palettes. */
    public void setTeamId(int index, int value) {
        teamIds[index] = value;
    }

    public void init() {
        Animation.init(teamIds[0], teamIds[1]);
        running = true;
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
        followBall();
    }

    public void paint(Graphics g, int width, int height) {
        frame++;
        g.setClip(0, 0, width, height);
        // world position of the screen's top left corner
        int left = camera.camera.x - (width >> 1) * SCALE_X;
        int top = camera.camera.y - (height >> 1) * SCALE_Y;
        drawPitch(g, left, top, width, height);
        if (running) {
            drawFigures(g, left, top);
        }
        int[] score = screen.getScores();
        String[] labels = GameData.getInstance().labels;
        String result = labels[teamIds[0]] + " " + score[0] + "-" + score[1] + " " + labels[teamIds[1]];
        g.setColor(0);
        g.fillRect(0, 0, width, 13);
        BitmapFont.drawText(result, g, 2, 0, 0);
        String clock = screen.getProgress() + "'";
        BitmapFont.drawText(clock, g, width - 2 - BitmapFont.getTextWidth(clock, 0), 0, 0);
        if (isOverlayVisible()) {
            drawText(g, result, width, height, true);
        }
        if (isHintVisible()) {
            // the event of the state the match is in, and how to close the board
            int status = screen.getStatus();
            String text = status < EVENTS.length && EVENTS[status] >= 0 ? Strings.get(EVENTS[status]) + "\n" : "";
            g.translate(0, height >> 1);
            drawText(g, text + Strings.get(15), width, height >> 1, true);
            g.translate(0, -(height >> 1));
        }
        // the state-21 transition: bars close over the first half of its 25 ticks and open again
        if (screen.getStatus() == 21) {
            int bar = (ticks < 13 ? ticks : 25 - ticks) * height / 26;
            g.setColor(0);
            g.fillRect(0, 0, width, bar);
            g.fillRect(0, height - bar, width, bar);
        }
    }

    /**
     * Marks the menu soft key in a corner: bars lines of size pixels, one every 2 pixels upward
     * from (x, y), in color.
     */
    public void drawShape(Graphics g, int color, int bars, int width, int height, int x, int y, int size) {
        g.setClip(0, 0, width, height);
        g.setColor(color & 0xFFFFFF);
        for (int i = 0; i < bars; i++) {
            g.drawLine(x, y - 2 * i, x + size - 1, y - 2 * i);
        }
    }

    public void beginTransition() {
        ticks = 0;
    }

    public static void setActive(boolean active) {
        hintVisible = active;
    }

    public static void cleanup() {
        releaseImages();
    }

    public static void setRunning(boolean running) {
        Engine.running = running;
    }

    /** The match is over: the sprite frames go, and paint draws the pitch and the score only. */
    public static void releaseImages() {
        if (running) {
            Animation.release();
        }
        running = false;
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

    public static void hideHint() {
        hintVisible = false;
    }

    public static boolean isMenuOpen() {
        return false;
    }

    /**
     * The formation preview: focusTeam's players as dots on a small pitch (drawn when pitch is
     * true) lying across the screen above the soft keys, the top goal on the left; framed when
     * framed is true.
     */
    public static void drawMinimap(Graphics g, short width, short height, boolean pitch, boolean framed) {
        int w = 60;
        int h = 28;
        int x = (width - w) / 2;
        int y = height - 44;
        int unitX = (Config.maxY - Config.minY) / w;
        int unitY = (Config.maxX - Config.minX) / h;
        if (framed) {
            g.setColor(15591246);
            g.drawRect(x - 2, y - 2, w + 3, h + 3);
        }
        if (pitch) {
            g.setColor(0x2F8A2F);
            g.fillRect(x, y, w, h);
            g.setColor(0xFFFFFF);
            g.drawRect(x, y, w - 1, h - 1);
            g.drawLine(x + w / 2, y, x + w / 2, y + h - 1);
        }
        for (int i = 0; i < focusTeam.players.length; i++) {
            Walker player = focusTeam.players[i];
            if (player != null) {
                g.setColor(player.kind == 3 ? 0xFF00C8 : 0xFFFFFF);
                g.fillRect(x + (player.getDrawY() - Config.minY) / unitX - 1, y + (player.getDrawX() - Config.minX) / unitY - 1, 2, 2);
            }
        }
    }

    /** Wraps text to the width, centres it in width x height and, when box is true, boxes it. */
    public static void drawText(Graphics g, String text, int width, int height, boolean box) {
        javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(0, 1, 8);
        String[] lines = TextWrapper.wrap(text, font, width - 12);
        int lineHeight = font.getHeight();
        int top = (height - lines.length * lineHeight) / 2;
        g.setFont(font);
        if (box) {
            g.setColor(1144326);
            g.fillRect(3, top - 3, width - 6, lines.length * lineHeight + 6);
            g.setColor(15591246);
            g.drawRect(3, top - 3, width - 7, lines.length * lineHeight + 5);
        }
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i].trim(), width / 2, top + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Eases the camera and the referee after the ball; tick calls it once a frame. */
    private void followBall() {
        if (screen.readBall(slot, flag)) {
            ball.x = slot[0];
            ball.y = slot[1];
            camera.follow(ball);
            referee.aimAt(ball.x - 3072, ball.y + 4608);
            referee.update();
            if (!referee.active) {
                referee.faceTarget(ball.x, ball.y);
            }
        }
    }

    /** Grass in 6 m bands, the lines, the centre circle, the areas, the spots and the goals. */
    private void drawPitch(Graphics g, int left, int top, int width, int height) {
        int band = 6 * Config.baseHeight;
        for (int y = 0; y < height; y++) {
            g.setColor(((top + y * SCALE_Y) / band & 1) == 0 ? 0x3C9A3C : 0x35893A);
            g.drawLine(0, y, width, y);
        }
        g.setColor(0xFFFFFF);
        drawBox(g, left, top, Config.minX, Config.minY, Config.maxX, Config.maxY);
        drawBox(g, left, top, Config.minX, Config.centerY, Config.maxX, Config.centerY);
        int radiusX = Config.centerX - layout.circleLeft;
        int radiusY = Config.centerY - layout.circleTop;
        g.drawArc((layout.circleLeft - left) / SCALE_X, (layout.circleTop - top) / SCALE_Y, 2 * radiusX / SCALE_X, 2 * radiusY / SCALE_Y, 0, 360);
        for (int end = 0; end < 2; end++) {
            // end 0 is the top goal line, end 1 the bottom one; inward is the way into the pitch
            int line = end == 0 ? Config.minY : Config.maxY;
            int inward = end == 0 ? 1 : -1;
            drawBox(g, left, top, layout.penaltyAreaX, line, layout.penaltyAreaX + layout.penaltyAreaWidth, line + inward * layout.penaltyAreaDepth);
            drawBox(g, left, top, layout.circleLeft, line, layout.circleLeft + layout.goalAreaWidth, line + inward * layout.goalAreaDepth);
            g.fillRect((Config.centerX - left) / SCALE_X - 1, (line + inward * layout.penaltySpot - top) / SCALE_Y - 1, 2, 2);
            drawBox(g, left, top, Config.leftBound, line, Config.rightBound, line - inward * 2 * Config.baseHeight);
        }
        g.fillRect((Config.centerX - left) / SCALE_X - 1, (Config.centerY - top) / SCALE_Y - 1, 2, 2);
    }

    /** The outline of the world rectangle between two corners. */
    private static void drawBox(Graphics g, int left, int top, int x1, int y1, int x2, int y2) {
        int ax = (Math.min(x1, x2) - left) / SCALE_X;
        int ay = (Math.min(y1, y2) - top) / SCALE_Y;
        g.drawRect(ax, ay, (Math.max(x1, x2) - left) / SCALE_X - ax, (Math.max(y1, y2) - top) / SCALE_Y - ay);
    }

    /**
     * Players, keepers and the referee back to front, the ball over them, then the marker over the
     * player the human controls and the aim and strength of a kick being set up.
     */
    private void drawFigures(Graphics g, int left, int top) {
        int count = 0;
        for (int team = 0; team < 2; team++) {
            for (int i = 0; i < 11; i++) {
                if (screen.readPlayer(team, i, slot, flag)) {
                    // the facing and the stride have no reader
                    Walker player = MatchManager.instance.teams[team].players[i];
                    int sheet = screen.getPlayerKind(team, i) == 3 ? 2 : team;
                    count = addFigure(count, sheet, player, (slot[0] - left) / SCALE_X, (slot[1] - top) / SCALE_Y);
                }
            }
        }
        count = addFigure(count, 3, referee, (referee.getDrawX() - left) / SCALE_X, (referee.getDrawY() - top) / SCALE_Y);
        // insertion sort on y: the nearer (lower) figure is drawn over the farther one
        for (int i = 1; i < count; i++) {
            for (int j = i; j > 0 && figureY[j - 1] > figureY[j]; j--) {
                swap(figureX, j);
                swap(figureY, j);
                swap(figureSheet, j);
                swap(figureRow, j);
                swap(figureCol, j);
            }
        }
        for (int i = 0; i < count; i++) {
            Animation.drawSprite(g, figureSheet[i], figureRow[i], figureCol[i], figureX[i], figureY[i]);
        }
        // the ball over everyone, so that the feet never hide it: its shadow on the ground and the
        // ball itself raised by its height
        if (screen.readBall(slot, flag)) {
            int x = (slot[0] - left) / SCALE_X - 3;
            int y = (slot[1] - top) / SCALE_Y - 3;
            Animation.drawSprite(g, 4, 1, 0, x, y);
            Animation.drawSprite(g, 4, 0, MatchManager.instance.ball.active ? frame >> 1 & 3 : 0, x, y - (slot[3] >> 6));
        }
        if (screen.readSelectedPlayer(slot, flag)) {
            int x = (slot[0] - left) / SCALE_X;
            int y = (slot[1] - top) / SCALE_Y - 12;
            g.setColor(0xFFFF00);
            g.fillTriangle(x - 3, y - 3, x + 3, y - 3, x, y);
        }
        if (screen.readKickAim(slot)) {
            int x = (slot[0] - left) / SCALE_X;
            int y = (slot[1] - top) / SCALE_Y;
            g.setColor(0xFFFF00);
            g.drawLine(x - 3, y - 3, x + 3, y + 3);
            g.drawLine(x - 3, y + 3, x + 3, y - 3);
            // the kick's strength, out of 128, as a bar up the right edge
            g.fillRect(126, 170 - (slot[2] * 40 >> 7), 3, slot[2] * 40 >> 7);
        }
    }

    /**
     * Adds a walker's figure: the row is its facing (the codes 18 and up of a fallen or sliding
     * walker hold the facing too), the column its stride while it moves. The keepers' sheet has
     * no frames in columns 0 and 1 of row 3, so that row takes columns 3 and 4.
     */
    private int addFigure(int count, int sheet, MovingSprite walker, int x, int y) {
        int code = walker.direction;
        figureRow[count] = (code >= 18 ? code - 18 : code) & 7;
        figureCol[count] = (sheet == 2 && figureRow[count] == 3 ? 3 : 0) + (walker.active ? frame >> 2 & 1 : 0);
        figureSheet[count] = sheet;
        figureX[count] = x;
        figureY[count] = y;
        return count + 1;
    }

    private static void swap(int[] values, int j) {
        int value = values[j];
        values[j] = values[j - 1];
        values[j - 1] = value;
    }
}
