/*
 * Starts the game through Phone, builds a GameScreen2 match for teams 0 and 1 from a SaveState,
 * and closes the kick-off board. It takes one screenshot of the running match, then opens the
 * pause menu so the match stops advancing by itself. The tests share the static game and phone.
 * They read the screenshot, the decoded sprite sheets, and frames that paint renders off screen
 * and that count and differ inspect. The camera test moves the shared ball and ticks the engine by
 * hand, so that position stays in the shared match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The match view on a match started as the program starts it (GameScreen2, teams 0 and 1): the
 * sprites decoded from the resources, the camera on the ball and on the pitch, the score and the
 * clock drawn from the match, and the fonts that measure them.
 */
public class ViewTest {
    /**
     * Colours are compared as 24-bit RGB, with alpha masked off wherever they are read.
     */
    static final int RED = 0xDC1E1E, BLUE = 0x1E3CDC, WHITE = 0xFFFFFF;
    static GameScreen game;
    static BufferedImage phone;

    @BeforeClass
    public static void startMatch() throws Exception {
        final football midlet = Phone.start();
        Phone.until("the main menu", 20000, () -> midlet.game.menu.state == 1);
        GameScreen2 match = new GameScreen2((c, d) -> { });
        match.loadGame(new SaveState(null, 0, 1));
        match.restart();
        match.show(Display.getDisplay(midlet));
        game = GameScreen2.gameScreen;
        Phone.until("the match", 20000, () -> !GameScreen.loading && MatchManager.instance.ball != null);
        // key 0 closes the kick-off board
        Phone.until("the kick-off board", 5000, () -> Engine.isHintVisible());
        Phone.key(48);
        // Lets the unpaused match run two seconds before the screenshot is taken.
        Thread.sleep(2000);
        phone = Phone.screen("match");
        // the pause menu stops the match; the tests drive the view themselves
        Phone.key(Phone.SOFT_LEFT);
        Thread.sleep(300);
    }

    /**
     * Renders one view frame into a fresh 132x176 image and returns its pixels row by row, at
     * index y*132+x, the layout count and differ index into.
     */
    static int[] paint() {
        Image frame = Image.createImage(132, 176);
        game.paintScreen(frame.getGraphics(), 132, 176);
        int[] rgb = new int[132 * 176];
        frame.getRGB(rgb, 0, 132, 0, 0, 132, 176);
        return rgb;
    }

    /**
     * For example, count(frame, WHITE, 12, 40, 1, 130) scans the one-pixel column x 12 from y 40
     * to y 169.
     */
    static int count(int[] rgb, int color, int x, int y, int w, int h) {
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                n += (rgb[j * 132 + i] & 0xFFFFFF) == color ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Looks only at rows 0 to 12 and columns x to x+w-1, and returns at the first pixel that
     * differs.
     */
    static boolean differ(int[] a, int[] b, int x, int w) {
        for (int j = 0; j < 13; j++) {
            for (int i = x; i < x + w; i++) {
                if (a[j * 132 + i] != b[j * 132 + i]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void thePhoneShowsBothTeamsOnThePitch() {
        int red = 0, blue = 0;
        // Starts at row 13, below the top band that differ compares.
        for (int y = 13; y < 176; y++) {
            for (int x = 0; x < 132; x++) {
                red += (phone.getRGB(x, y) & 0xFFFFFF) == RED ? 1 : 0;
                blue += (phone.getRGB(x, y) & 0xFFFFFF) == BLUE ? 1 : 0;
            }
        }
        assertTrue("team 0 drawn", red > 20);
        assertTrue("team 1 drawn", blue > 20);
    }

    @Test
    public void everyFigureHasFramesInItsOwnColours() {
        int[] shirt = new int[4];
        for (int sheet = 0; sheet < 4; sheet++) {
            for (int row = 0; row < 8; row++) {
                // Each row holds 9 frames, so row*9+col picks the first frame of a row; sheet 2
                // row 3 is checked from column 3, frames 30 and 31.
                int col = sheet == 2 && row == 3 ? 3 : 0;
                assertTrue(sheet + "/" + row, Animation.frames[sheet][row * 9 + col].getWidth() > 2);
                assertTrue(sheet + "/" + row, Animation.frames[sheet][row * 9 + col + 1].getWidth() > 2);
            }
            int[] pixel = new int[1];
            // The pixel at (3,5) of frame 0 stands for the sheet's shirt colour; it must differ
            // from every earlier sheet, and sheet 0's must be RED.
            Animation.frames[sheet][0].getRGB(pixel, 0, 1, 3, 5, 1, 1);
            shirt[sheet] = pixel[0] & 0xFFFFFF;
            for (int other = 0; other < sheet; other++) {
                assertTrue("sheets " + other + " and " + sheet, shirt[other] != shirt[sheet]);
            }
        }
        assertEquals(RED, shirt[0]);
        // Figure 4 is drawn on black, so a white centre pixel at (3,3) can only come from the
        // sprite.
        Image ball = Image.createImage(7, 7);
        Graphics g = ball.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 7, 7);
        Animation.drawSprite(g, 4, 0, 0, 0, 0);
        int[] centre = new int[1];
        ball.getRGB(centre, 0, 1, 3, 3, 1, 1);
        assertEquals(WHITE, centre[0] & 0xFFFFFF);
    }

    @Test
    public void framesThatCannotBeDrawnAreSkipped() {
        Graphics g = Image.createImage(132, 176).getGraphics();
        // frame 72 is past the 71 frames of sheet 0; the twins have loaded no frames
        Animation.drawSprite(g, 0, 8, 0, 66, 88);
        AnimationAssets.drawFrame(g, 0, 8, 0, 66, 88);
        AnimationCache.drawFrame(g, 0, 8, 0, 66, 88);
    }

    @Test
    public void aFrameOfAnotherSizeAtTheSameOffsetIsDecodedFromItsData() {
        byte[] palette = new byte[769];
        palette[0] = -1;
        palette[4] = (byte) 0xDC;
        palette[5] = 0x1E;
        palette[6] = 0x1E;
        // The first data byte is 1, and the test expects it to come out in the colour held in
        // palette bytes 4 to 6.
        PngImageWriter writer = new PngImageWriter(new byte[] { 1, 1, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 1, 1, 0 });
        writer.renderFrame(palette, 0, 3, 3);
        int[] pixel = new int[1];
        // Renders 4x3 at the same offset 0 as the 3x3 frame above, so a frame reused by offset
        // alone would fail this check.
        writer.renderFrame(palette, 0, 4, 3).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(RED, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void textsOf128CharactersOrMoreAreMeasured() {
        // 130 copies of 'A' must measure exactly 130 single widths in both font classes.
        String text = new String(new char[130]).replace('\0', 'A');
        assertEquals(130 * BitmapFont.getTextWidth("A", 0), BitmapFont.getTextWidth(text, 0));
        assertEquals(130 * FontRenderer.measureWidth("A", 0), FontRenderer.measureWidth(text, 0));
    }

    @Test
    public void theCameraFollowsTheBallAndKeepsToThePitch() {
        Ball ball = MatchManager.instance.ball;
        // Subtracting the ball's offsets puts its reference point 5000 right of and 9000 below the
        // centre; 40 ticks let the camera settle within 16.
        ball.setPosition(Config.centerX + 5000 - ball.offsetX, Config.centerY + 9000 - ball.offsetY);
        for (int i = 0; i < 40; i++) {
            game.engine.tick();
        }
        assertEquals(Config.centerX + 5000, Engine.camera.camera.x, 16);
        assertEquals(Config.centerY + 9000, Engine.camera.camera.y, 16);

        // past the top left corner flag the view stops with the corner 12 px in and 24 px down
        ball.setPosition(Config.minX - 9999, Config.minY - 9999);
        for (int i = 0; i < 40; i++) {
            game.engine.tick();
        }
        int[] frame = paint();
        // Requires more than 110 white pixels in the column at x 12, rows 40 to 169.
        assertTrue("touchline at x 12", count(frame, WHITE, 12, 40, 1, 130) > 110);
        assertTrue("goal line at y 24", count(frame, WHITE, 16, 24, 56, 1) > 50);
        assertEquals("no line beyond", 0, count(frame, WHITE, 0, 40, 11, 130));
    }

    @Test
    public void theScoreAndTheClockComeFromTheMatch() {
        int[] before = paint();
        MatchManager.instance.teams[0].goals = 2;
        int[] goal = paint();
        MatchManager.instance.minutesPlayed = 45;
        int[] later = paint();
        // Setting the goals may change only columns 0 to 99 of the top band, and the minutes only
        // columns 100 to 131.
        assertTrue(differ(before, goal, 0, 100));
        assertTrue(!differ(before, goal, 100, 32));
        assertTrue(differ(goal, later, 100, 32));
        assertTrue(!differ(goal, later, 0, 100));
    }
}
