import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Character animation frame cache.
 * Manages loading and caching of character sprite animations.
 * Frames arrays organized by character type:
 * - 0: Player/Team 1
 * - 1: Player/Team 2
 * - 2: Goalkeeper
 * - 3: Referee
 */
public final class AnimationCache {

    /** Frames: frames[character_type][frame_index] */
    public static Image[][] frames;

    /** Color palette indices for sprite rendering */
    private static int[] paletteIndices;

    /** Special ball image for ball animation (type 4) */
    private static Image ballImage;

    /** Flag indicating cache is initialized */
    private static boolean initialized = false;

    /** Frame count per character type */
    private static int[] frameCounts;

    /** Frames that have been drawn */
    public static boolean[][] drawnFrames = new boolean[4][];

    /** True for frames that use the sprite sheet's placeholder image */
    private static boolean[][] missingFrames;

    /**
     * Initialize animation cache with given color palettes.
     * @param teamA Palette index for team 1
     * @param teamB Palette index for team 2
     */
    public static void init(int teamA, int teamB) {
        // Per-type frame counts are 71, 71, 87 and 70. Indexes past these raise
        // ArrayIndexOutOfBoundsException in drawFrame.
        drawnFrames[0] = new boolean[71];
        drawnFrames[1] = new boolean[71];
        drawnFrames[2] = new boolean[87];
        drawnFrames[3] = new boolean[70];

        frameCounts = new int[4];
        frameCounts[0] = 71;
        frameCounts[1] = 71;
        frameCounts[3] = 70;
        frameCounts[2] = 87;

        missingFrames = new boolean[4][];
        for (int i = 0; i < missingFrames.length; i++) {
            // 90 flags per type cover every frame index up to 86 that loadFrames reads.
            missingFrames[i] = new boolean[90];
        }

        // Team 1/2 frame usage
        missingFrames[0][2] = true;
        missingFrames[0][5] = true;
        missingFrames[0][8] = true;
        missingFrames[0][11] = true;
        missingFrames[0][14] = true;
        missingFrames[0][17] = true;
        missingFrames[0][20] = true;
        missingFrames[0][23] = true;
        missingFrames[0][26] = true;
        missingFrames[0][29] = true;
        missingFrames[0][32] = true;
        missingFrames[0][35] = true;
        missingFrames[0][38] = true;
        missingFrames[0][41] = true;
        missingFrames[0][44] = true;
        missingFrames[0][47] = true;
        missingFrames[0][50] = true;
        missingFrames[0][56] = true;
        missingFrames[0][59] = true;
        missingFrames[0][65] = true;
        missingFrames[0][68] = true;

        // Team 2 reuses team 1 frame map
        missingFrames[1] = missingFrames[0];

        // Goalkeeper frame usage
        missingFrames[2][2] = true;
        missingFrames[2][5] = true;
        missingFrames[2][7] = true;
        missingFrames[2][8] = true;
        missingFrames[2][11] = true;
        missingFrames[2][12] = true;
        missingFrames[2][13] = true;
        missingFrames[2][14] = true;
        missingFrames[2][15] = true;
        missingFrames[2][16] = true;
        missingFrames[2][17] = true;
        missingFrames[2][20] = true;
        missingFrames[2][23] = true;
        missingFrames[2][25] = true;
        missingFrames[2][26] = true;
        missingFrames[2][27] = true;
        missingFrames[2][28] = true;
        missingFrames[2][29] = true;
        missingFrames[2][32] = true;
        missingFrames[2][33] = true;
        missingFrames[2][34] = true;
        missingFrames[2][35] = true;
        missingFrames[2][38] = true;
        missingFrames[2][41] = true;
        missingFrames[2][43] = true;
        missingFrames[2][44] = true;
        missingFrames[2][47] = true;
        missingFrames[2][50] = true;
        missingFrames[2][52] = true;
        missingFrames[2][56] = true;
        missingFrames[2][59] = true;
        missingFrames[2][61] = true;
        missingFrames[2][62] = true;
        missingFrames[2][65] = true;
        missingFrames[2][68] = true;
        missingFrames[2][70] = true;
        missingFrames[2][71] = true;
        missingFrames[2][74] = true;
        missingFrames[2][75] = true;
        missingFrames[2][78] = true;
        missingFrames[2][79] = true;
        missingFrames[2][80] = true;
        missingFrames[2][84] = true;
        missingFrames[2][85] = true;

        // Referee frame usage (all frames)
        for (int i = 0; i < missingFrames[3].length; i++) {
            // All 90 referee flags are set, so every referee slot gets the placeholder and no
            // referee frame is decoded.
            missingFrames[3][i] = true;
        }

        // Flag tables are rebuilt on every call. A repeated init before release then returns,
        // keeping the old frames and ignoring the new palette arguments.
        if (initialized) {
            System.out.println("WARNING - trying reinit animation");
            return;
        }
        // choosePalettes creates paletteIndices, so it must run before slots 0 and 1 are filled.
        // loadFrames reads all four slots.
        choosePalettes();
        paletteIndices[0] = teamA;
        paletteIndices[1] = teamB;
        frames = loadFrames();
        // Palette indices are needed only while loading.
        paletteIndices = null;
        System.gc();
        ballImage = ResourceUtil.loadImage("/const_graph/ball.png");
        initialized = true;
        System.out.println("[animation initialized]");
    }

    /**
     * Release all cached animation frames and free memory.
     */
    public static void release() {
        // Release without init only warns. After release, drawFrame must not run until init loads
        // frames again.
        if (!initialized) {
            System.out.println("WARNING - recleaning animation");
            return;
        }
        paletteIndices = null;
        frames = null;
        initialized = false;
        ballImage = null;
        frameCounts = null;
        System.gc();
        System.out.println("[animation released]");
    }

    /**
     * Load all character frames from sprite atlas.
     * @return Frames array indexed by [character_type][frame_index]
     */
    private static Image[][] loadFrames() {
        System.gc();
        Image[][] frames = new Image[4][];

        byte[] characterData = readResource("/const_graph/characters.dat");
        byte[][] paletteData = loadPalettes();
        byte[] headerData = readResource("/const_graph/header.dat");

        // Every frame index owns one block in characters.dat. Each non-placeholder type decodes
        // that same block with its own palette.
        int currentOffset = 0;
        PngImageWriter png = new PngImageWriter(characterData);

        // Create empty image arrays for each character type
        for (int i = 0; i < 4; i++) {
            // All types get 87 slots. Slots at or past a type's count stay null unless flagged.
            frames[i] = new Image[87];
        }

        // Load frames for each character type
        for (int frameIdx = 0; frameIdx < 87; frameIdx++) {
            for (int charType = 0; charType < 4; charType++) {
                // A placeholder flag wins over decoding, even for indexes below the type's count.
                if (missingFrames[charType][frameIdx]) {
                    // Use placeholder frame
                    frames[charType][frameIdx] = png.image;
                } else if (frameCounts[charType] > frameIdx) {
                    // Load actual frame sprite
                    frames[charType][frameIdx] = png.renderFrame(
                        paletteData[charType],
                        currentOffset,
                        headerData[frameIdx * 2] & 0xFF,
                        headerData[frameIdx * 2 + 1] & 0xFF
                    );
                }
            }

            // Each block is a*b + b bytes, where a and b are the two header bytes. For example, 20
            // and 30 give 630. The offset advances for every index, including placeholder-only
            // ones.
            currentOffset += (headerData[frameIdx * 2] & 0xFF) *
                           (headerData[frameIdx * 2 + 1] & 0xFF) +
                           (headerData[frameIdx * 2 + 1] & 0xFF);
        }

        // Drops only the sheet's reference. The frame arrays still hold the placeholder.
        png.image = null;
        System.gc();
        return frames;
    }

    /**
     * Read a complete resource file.
     * @param resourcePath Resource file path
     * @return Byte array of resource data, or null if not found
     */
    private static byte[] readResource(String resourcePath) {
        return readResourceRange(resourcePath, 0, 0);
    }

    /**
     * Read a range of bytes from a resource file.
     * @param resourcePath Resource file path
     * @param startOffset Offset in the returned array where the data starts
     * @param length Number of bytes to read (0 = all remaining)
     * @return Byte array of resource data
     */
    private static byte[] readResourceRange(String resourcePath, int startOffset, int length) {
        // The array holds available() + startOffset bytes, and data starts at startOffset. Length
        // 0 reads everything available. On any exception the trace is printed, and null is
        // returned if nothing was allocated.
        byte[] data = null;
        InputStream stream = null;

        try {
            System.out.println(resourcePath);
            stream = new Object().getClass().getResourceAsStream(resourcePath);

            data = new byte[stream.available() + startOffset];

            if (length == 0) {
                stream.read(data, startOffset, stream.available());
            } else {
                stream.read(data, startOffset, length);
            }

            stream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

        return data;
    }

    /**
     * Load color palettes from palettes.dat.
     * @return Palette arrays for each character type
     */
    private static byte[][] loadPalettes() {
        // Each palette is 769 bytes: byte 0 is set to 255 and bytes 1..768 are copied from the
        // file.
        byte[][] palettes = new byte[4][769];  // Palette for each character type
        byte[] paletteData = new byte[26248];  // Read buffer

        try {
            InputStream stream = new Object().getClass().getResourceAsStream("/palettes.dat");

            ResourceUtil.readFully(stream, paletteData);
            stream.close();
            System.gc();

            // Recreate each character's palette data
            for (int i = 0; i < 4; i++) {
                // Source palettes are 772 bytes apart, so index p starts at p*772. For example, p
                // = 3 starts at 2316. The 26248-byte buffer fits indices 0..33.
                System.arraycopy(paletteData, paletteIndices[i] * 772, palettes[i], 1, 768);
                palettes[i][0] = (byte)(255);
            }

            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return palettes;
    }

    /**
     * Determine which color palettes to use.
     * Sets paletteIndices for goalkeeper and judge.
     */
    private static void choosePalettes() {
        paletteIndices = new int[4];
        paletteIndices[2] = 32;
        System.out.println(" pal_name[GOAL_KEEPER] = " + paletteIndices[2]);
        // The referee palette is always the one after the keeper's.
        paletteIndices[3] = 32 + 1;
        System.out.println(" pal_name[JUDGE]       = " + paletteIndices[3]);
    }

    /**
     * Draw a character animation frame at specified screen coordinates.
     * @param g Graphics context
     * @param charType Character type (0-3) or 4 for ball
     * @param frameRow Row in sprite sheet
     * @param frameCol Column in sprite sheet
     * @param screenX Screen X coordinate (center)
     * @param screenY Screen Y coordinate
     */
    public static void drawFrame(Graphics g, int charType, int frameRow, int frameCol, int screenX, int screenY) {
        // Special case for ball
        if (charType == 4) {
            // The ball sheet is a grid of 7x7 cells. Clipping to one cell and shifting the sheet
            // puts cell (row, col) at the target. For example, row 1, col 2 draws the sheet at
            // (x-14, y-7).
            g.setClip(screenX, screenY, 7, 7);
            g.drawImage(ballImage, screenX - frameCol * 7, screenY - frameRow * 7, Graphics.TOP | Graphics.LEFT);
            // Restores the full-screen clip for later drawing.
            g.setClip(0, 0, 132, 176);
            return;
        }

        int drawX = 0;
        int drawY = 0;
        int frameIdx = 0;

        try {
            // Frame 0's size positions every frame of the type. The frame is centred on screenX,
            // and its bottom sits 8 px below screenY. For example, height 30 puts the top at
            // screenY - 22.
            drawX = screenX - (frames[charType][0].getWidth() >> 1);
            drawY = screenY - (frames[charType][0].getHeight() - 8);
            // Nine frames per row: row 3, col 4 gives index 31.
            frameIdx = frameRow * 9 + frameCol;

            // Mark frame as drawn
            drawnFrames[charType][frameIdx] = true;
            g.drawImage(frames[charType][frameIdx], drawX, drawY, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            // Any failure here, such as null frames or an index past the type's count, is logged
            // and the frame is skipped.
            System.out.println("image not loaded - " + charType + " - " + frameIdx);
            return;
        }

        if (frames[charType][frameIdx].getWidth() <= 2) {
            System.out.println("image not loaded - " + charType + " - " + frameIdx);
        }
    }
}
