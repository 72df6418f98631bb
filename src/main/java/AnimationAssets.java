/*
 * Builds and draws character animation frames for four sheets, plus a separate ball image. load
 * fills the per-sheet frame counts and missing-frame tables and picks four palette indices, two
 * from its arguments and two fixed. buildFrames then decodes every frame from one shared pixel
 * blob, once per sheet with that sheet's palette. drawFrame looks frames up by sheet and
 * anim*9+frame and records each drawn cell in drawnFlags. load and unload must alternate: the
 * loaded flag makes a repeated call print a warning and return early.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Список изображений
 */
public final class AnimationAssets {

	/**
	 * Indexed [sheet][frame], with 87 slots in each row; buildFrames fills it and unload sets it
	 * to null.
	 */
	public static Image[][] frames;

	/**
	 * Нужен только на время загрузки
	 */
	private static int[] paletteIndices;

	private static Image ballImage;

	private static boolean loaded = false;

	// число кадров каждого листа
	private static int[] frameCounts;

	/**
	 * Какие кадры не инициализированы, то есть в них будет лежать пустышка.
	 */
	private static boolean[][] missingFrames;

	/**
	 * One row per sheet, sized to that sheet's frame count; drawFrame sets an entry each time it
	 * draws that frame, and only a new load replaces the rows.
	 */
	public static boolean[][] drawnFlags = new boolean[4][];

	public static void load(int teamA, int teamB) {
		drawnFlags[0] = new boolean[71];
		drawnFlags[1] = new boolean[71];
		drawnFlags[2] = new boolean[87];
		drawnFlags[3] = new boolean[70];
		frameCounts = new int[4];
		frameCounts[0] = 71;
		frameCounts[1] = 71;
		frameCounts[3] = 70;
		frameCounts[2] = 87;

		// Rows are 90 long, so any frame index below 87 can be tested; a true entry makes
		// buildFrames store the shared placeholder image instead of decoding.
		missingFrames = new boolean[4][90];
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

		// Sheets 0 and 1 share one array, so marking a frame in either row marks it in both.
		missingFrames[1] = missingFrames[0];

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

		// Every slot of sheet 3 is marked, so buildFrames decodes nothing for it and fills all 87
		// of its slots with the placeholder.
		for (int i = 0; i < missingFrames[3].length; i++) {
			missingFrames[3][i] = true;
		}

		// The tables above are rebuilt before this check, so even a rejected second call replaces
		// drawnFlags and loses the draw records.
		if (loaded) {
			// не должно случаться ни разу
			System.out.println("WARNING - trying reinit animation");
			return;
		}

		// Slots 0 and 1 take the argument palettes for sheets 0 and 1; slots 2 and 3 keep the
		// fixed values set by initPaletteIndices.
		initPaletteIndices();
		paletteIndices[0] = teamA;
		paletteIndices[1] = teamB;
		frames = buildFrames();
		// paletteIndices is only needed by readPalettes during buildFrames, so it is released right
		// after.
		paletteIndices = null;
		System.gc();

		ballImage = ResourceUtil.loadImage("/const_graph/ball.png");
		loaded = true;
		System.out.println("[animation initialized]");
	}

	/**
	 * Leaves drawnFlags and missingFrames in place; clearing loaded lets the next load run fully.
	 */
	public static void unload() {
		if (!loaded) {
			// не должно случаться ни разу
			System.out.println("WARNING - recleaning animation");
			return;
		}
		paletteIndices = null;
		frames = null;

		loaded = false;
		ballImage = null;
		frameCounts = null;
		System.gc();
		System.out.println("[animation released]");
	}

	/**
	 * All sheets draw from the same pixel data in characters.dat and differ only by palette;
	 * header.dat holds two unsigned bytes per frame index, passed as the last two arguments of
	 * renderFrame.
	 */
	private static Image[][] buildFrames() {
		System.gc();
		Image[][] sprites = new Image[4][87];
		byte[] frameData = readResource("/const_graph/characters.dat");
		byte[][] palettes = readPalettes();
		byte[] header = readResource("/const_graph/header.dat");
		int offset = 0;
		PngImageWriter png = new PngImageWriter(frameData);

		for (int i = 0; i < 87; i++) {
			for (int k = 0; k < 4; k++) {
				// Slots that are not marked missing but lie at or past the sheet's frame count
				// stay null, for example sheet 0 indexes 71 to 86.
				if (!missingFrames[k][i]) {
					if (frameCounts[k] > i) {
						sprites[k][i] = png.renderFrame(palettes[k], offset,
								header[i * 2] & 0xff, header[i * 2 + 1] & 0xff);
					}
				} else {
					// png.image is stored as is, so every placeholder slot refers to one shared
					// Image.
					sprites[k][i] = png.image;
				}
			}
			// The offset moves once per frame index, not once per sheet, by a*b + b from the
			// header pair; a pair of 20 and 30 moves it by 20*30 + 30 = 630.
			offset += (header[i * 2] & 0xff)
					* (header[i * 2 + 1] & 0xff) + (header[i * 2 + 1] & 0xff);
		}
		// Dropping the writer's reference leaves the placeholder slots untouched, since they still
		// hold the image.
		png.image = null;
		System.gc();
		return sprites;
	}

	private static byte[] readResource(String path) {
		return readResourceAt(path, 0, 0);
	}

	/**
	 * The array is available() + offset bytes long, so offset reserves leading bytes; a length of
	 * 0 asks for whatever available() reports. On an exception the trace is printed and data may
	 * be null.
	 */
	private static byte[] readResourceAt(String path, int offset, int length) {
		byte[] data = null;
		try {
			InputStream is = null;
			System.out.println(path);

			is = new Object().getClass().getResourceAsStream(path);
			data = new byte[is.available() + offset];

			if (length == 0)
				is.read(data, offset, is.available());
			else
				is.read(data, offset, length);
			is.close();
			is = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Each result row is 769 bytes: byte 0 is set to 0xff, then 768 bytes are copied from
	 * palettes.dat at paletteIndices[i] * 772. Index 33 starts at 25476 and ends at 26244, inside
	 * the 26248-byte buffer.
	 */
	private static byte[][] readPalettes() {
		byte[][] palettes = new byte[4][769];
		byte[] buf = new byte[26248];
		try {
			InputStream is = null;
			is = new Object().getClass().getResourceAsStream("/palettes.dat");

			ResourceUtil.readFully(is, buf);
			is.close();
			is = null;
			System.gc();

			for (int i = 0; i < 4; i++) {
				System.arraycopy(buf, paletteIndices[i] * 772, palettes[i], 1,
						3 * 256);
				palettes[i][0] = (byte) 0xff;
			}
			buf = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return palettes;
	}

	/**
	 * Must run before readPalettes, which reads all four slots.
	 */
	private static void initPaletteIndices() {
		paletteIndices = new int[4];
		paletteIndices[2] = 32;
		paletteIndices[3] = 33;
	}

	public static void drawFrame(Graphics g, int sheet, int anim, int frame,
			int x, int y) {
		// Sheet 4 is the ball: a 7x7 cell picked by frame (column) and anim (row) from one image,
		// with the clip restored to the full screen afterwards.
		if (sheet == 4) {
			g.setClip(x, y, 7, 7);
			g.drawImage(ballImage, x - frame * 7, y - anim * 7, 20);
			g.setClip(0, 0, 128, 128);
			return;
		}
		int left = 0;
		int top = 0;
		int index = 0;
		try {
			// Anchors the image so its horizontal middle is at x and its bottom is 8 pixels below
			// y, using frame 0's size for the whole sheet; a 16x24 frame 0 puts the top-left at
			// (x-8, y-16).
			left = x - (frames[sheet][0].getWidth() >> 1);
			top = y - (frames[sheet][0].getHeight() - 8);
			// Nine frames per anim row: anim 2, frame 3 gives index 21.
			index = anim * 9 + frame;
			drawnFlags[sheet][index] = true;
			g.drawImage(frames[sheet][index], left, top, 20);

		} catch (Exception e) {
			// A null frame or an index past the row ends up here with a log line instead of
			// throwing to the caller.
			System.out.println("image not loaded - " + sheet + " - " + index);
			return;
		}
		// After drawing, frames 2 pixels wide or less are logged as not loaded.
		if (frames[sheet][index].getWidth() <= 2)
			System.out.println("image not loaded - " + sheet + " - " + index);
	}
}
