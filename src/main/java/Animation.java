/*
 * Loads the character sprite frames and the ball image, recolouring one shared block of frame data
 * with four palettes, and draws single cells from them. init fills the per-sheet frame counts and
 * skip tables, sets the palette choices (the two team values plus two fixed ones), decodes all
 * frames through loadFrames, then drops the palette choices. release drops the images so init can
 * load again. drawSprite reads the frames and ball image that init set and records each frame
 * index it draws in drawn.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{
	public static Image[][] frames;
	private static int[] paletteIndices;
	private static Image ballImage;

	private static boolean initialized = false;

	private static int[] frameCounts;
	private static boolean[][] missingFrames;

	/**
	 * One flag per frame of each of the four sheets, set by drawSprite. init replaces all four
	 * arrays on every call, even when it then returns early.
	 */
	public static boolean[][] drawn = new boolean[4][];

	public static void init(int teamA, int teamB)
	{
		drawn[0] = new boolean[71];
		drawn[1] = new boolean[71];
		drawn[2] = new boolean[87];
		drawn[3] = new boolean[70];

		// Frame counts equal the drawn lengths, so loadFrames leaves null any frame at or past a
		// sheet's count.
		frameCounts = new int[4];
		frameCounts[0] = drawn[0].length;
		frameCounts[1] = drawn[1].length;
		frameCounts[3] = drawn[3].length;
		frameCounts[2] = drawn[2].length;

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

		// Sheets 0 and 1 share one array, so a change to either table changes both.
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

		missingFrames[3][2] = true;
		missingFrames[3][5] = true;
		missingFrames[3][7] = true;
		missingFrames[3][8] = true;
		missingFrames[3][11] = true;
		missingFrames[3][14] = true;
		missingFrames[3][16] = true;
		missingFrames[3][17] = true;
		missingFrames[3][20] = true;
		missingFrames[3][23] = true;
		missingFrames[3][25] = true;
		missingFrames[3][26] = true;
		missingFrames[3][29] = true;
		missingFrames[3][32] = true;
		missingFrames[3][34] = true;
		missingFrames[3][35] = true;
		missingFrames[3][38] = true;
		missingFrames[3][41] = true;
		missingFrames[3][43] = true;
		missingFrames[3][44] = true;
		missingFrames[3][47] = true;
		missingFrames[3][50] = true;
		missingFrames[3][52] = true;
		missingFrames[3][53] = true;
		missingFrames[3][56] = true;
		missingFrames[3][59] = true;
		missingFrames[3][61] = true;
		missingFrames[3][62] = true;
		missingFrames[3][65] = true;
		missingFrames[3][68] = true;

		// The tables above are rebuilt before this check, so a repeat call still resets them but
		// loads nothing.
		if(initialized)
		{
			System.out.println("WARNING - trying reinit animation");
			return;
		}

		initPaletteIndices();

		paletteIndices[0] = teamA;
		paletteIndices[1] = teamB;

		// loadFrames reads paletteIndices through loadPalettes, so it must run before the indices
		// are dropped here.
		frames = loadFrames();
		paletteIndices = null;

		System.gc();

		ballImage = ResourceUtil.loadImage("/const_graph/ball.png");

		initialized = true;

		System.out.println("[animation initialized]");
	}

	public static void release()
	{
		if(!initialized)
		{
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

	private static Image[][] loadFrames()
	{
		System.gc();

		Image[][] frames = new Image[4][87];

		byte[] frameData = readFile("/const_graph/characters.dat");
		byte[][] paletteData = loadPalettes();
		byte[] headerData = readFile("/const_graph/header.dat");

		int offset = 0;

		PngImageWriter png = new PngImageWriter(frameData);
		for(int number = 0; number < 87; ++number)
		{
			for(int character = 0; character < 4; ++character){
				// Frames marked missing take the writer's image field instead of a decoded frame.
				if(!missingFrames[character][number])
				{
					if(frameCounts[character] > number)
						frames[character][number] = png.renderFrame(paletteData[character], offset,
																										headerData[number * 2] & 0xff, headerData[number * 2 + 1] & 0xff);
				}
				else
					frames[character][number] = png.image;
			}

			// The offset advances once per frame number, shared by all four sheets, which differ
			// only by palette. It advances even for missing frames. Each frame takes the first
			// header byte times the second, plus the second again, so bytes 10 and 20 advance it
			// by 220. The & 0xff reads each byte as 0 to 255.
			offset += (headerData[number * 2] & 0xff) * (headerData[number * 2 + 1] & 0xff) + (headerData[number * 2 + 1] & 0xff);
		}

		png.image = null;
		System.gc();

		return frames;
	}

	private static byte[] readFile(String path)
	{
		return readFile(path, 0, 0);
	}

	private static byte[] readFile(String path, int offset, int length)
	{
		byte[] data = null;
		InputStream stream = null;

		try
		{
			System.out.println(path);
			stream = new Object().getClass().getResourceAsStream(path);

			// offset empty bytes sit ahead of the stream's data. Length 0 reads all available
			// bytes. On any exception the trace is printed and data is returned as it stands, null
			// if allocation was not reached.
			data = new byte[stream.available() + offset];

			if(length == 0)
				stream.read(data, offset, stream.available());
			else
				stream.read(data, offset, length);

			stream.close();
			System.gc();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return data;
	}

	private static byte[][] loadPalettes()
	{
		// Each palette is 769 bytes: a leading byte set to -1, then 768 bytes copied from the
		// file.
		byte[][] palettes = new byte[4][256*3 + 1];
		byte[] data = new byte[(256*3 + 4) * 34];

		InputStream stream = null;

		try
		{
			stream = new Object().getClass().getResourceAsStream("/palettes.dat");
			ResourceUtil.readFully(stream, data);
			stream.close();
			System.gc();

			for(int i = 0; i < 4; ++i)
			{
				// Records are 772 bytes apart and only their first 768 are copied, so palette
				// index 32 starts at byte 24704.
				System.arraycopy(data, (256*3 + 4) * paletteIndices[i], palettes[i], 1, 256*3);
				palettes[i][0] = -1;
			}

			System.gc();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return palettes;
	}

	private static void initPaletteIndices()
	{
		paletteIndices = new int[4];

		paletteIndices[2] = 32;
		paletteIndices[3] = 33;
	}

	public static void drawSprite(Graphics g, int sheet, int row, int col, int x, int y)
	{
		int index = 0;

		// Sheet 4 is the ball. The 7 by 7 cell at column col, row row of its image is drawn, and
		// the clip is then reset to the full screen.
		if(sheet == 4)
		{
			// Ball
			g.setClip(x, y, 7, 7);
			// Anchor 20 is TOP|LEFT. The image is shifted left and up by whole cells to bring the
			// chosen cell under the clip, so col 2, row 1 shifts it 14 and 7 pixels.
			g.drawImage(ballImage, x - (col * 7), y - (row * 7), 20);
			g.setClip(0, 0, 132, 176);
			return;
		}

		try
		{
			// Frame 0 fixes the placement of every frame in the sheet: x is its horizontal centre
			// and its bottom edge lands 8 pixels below y.
			int left = x - (frames[sheet][0].getWidth() >> 1);
			int top = y - (frames[sheet][0].getHeight() - 8);

			// Each row holds nine frames, so row 2, col 3 is frame 21.
			index = row * 9 + col;
			drawn[sheet][index] = true;

			g.drawImage(frames[sheet][index], left, top, 20);
		}
		catch(Exception e)
		{
			// A null frame or an index past the sheet's arrays lands here, and nothing is drawn.
			System.out.println("image not loaded - " + sheet + " - " + index);
			return;
		}

		if(frames[sheet][index].getWidth() <= 2)
			System.out.println("image not loaded - " + sheet + " - " + index);

	}
}
