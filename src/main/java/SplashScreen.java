import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Start-up screen shown before the main menu. Each paint advances one phase:
 *
 * 0. Company logo (/logo.png); skips to phase 2 if it cannot be loaded
 * 1. /anim2.png after a 2 second pause
 * 2. /anim1.png after a 1 second pause
 * 3. /i.png on a black background (or a 1 second pause after the logo)
 * 4. /i.png on a black background after a short pause
 *
 * The thread then loads the strings and creates the game controller.
 */
public final class SplashScreen extends Canvas implements Runnable {
	public GameController menu;
	public MIDlet midlet;
	public Display display;
	private Thread thread;

	public int phase;

	/** Set to 1 once the company logo was shown. */
	public int logoShown = 0;
	public int imageX;
	public int imageY;

	/** Image shown by the current intro phase. */
	public Image frameImage;
	/** Image loaded from /i.png, shown by phases 3 and 4. */
	public Image logoImage;

	private static void sleep(long delay) {
		try {
			Thread.sleep(delay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SplashScreen(MIDlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.display = Display.getDisplay(this.midlet);
		this.thread = new Thread(this);
		// The intro thread runs at maximum priority.
		this.thread.setPriority(Thread.MAX_PRIORITY);
		this.thread.start();
	}

	/** Returns true if the image has actual content (width/height > 1). */
	private static boolean isValidImage(Image image) {
		return image.getWidth() > 1 && image.getHeight() > 1;
	}

	/**
	 * The pauses happen inside paint, and run waits for them in serviceRepaints.
	 */
	public final void paint(Graphics g) {
		System.out.println("START OF PAINT");
		// Phase 5 matches no case. It only moves phase to 6, which ends the loop in run.
		switch (this.phase) {
		// Phase 0: company logo
		case 0:
			this.frameImage = ResourceUtil.loadImage("/logo.png");
			// If the logo fails, phase is set to 2 and then incremented, so the next paint runs
			// phase 3 with logoShown still 0.
			if (isValidImage(this.frameImage)) {
				this.logoShown = 1;
				g.drawImage(this.frameImage, 0, 0, 20);
				System.err.println("show company logo");
			} else
				this.phase = 2;
			break;
		// Phase 1: wait 2 seconds, then paint anim2.png
		case 1:
			sleep(2000L);
			this.frameImage = null;
			System.gc();
			this.frameImage = ResourceUtil.loadImage("/anim2.png");
			// A failure here also leads to phase 3 on the next paint.
			if (isValidImage(this.frameImage)) {
				g.drawImage(this.frameImage, this.imageX, this.imageY, 20);
			} else
				this.phase = 2;
			break;
		// Phase 2: wait 1 second, then paint anim1.png
		case 2:
			sleep(1000L);
			this.frameImage = null;
			System.gc();
			this.frameImage = ResourceUtil.loadImage("/anim1.png");
			// If anim1.png fails, this phase draws nothing.
			if (isValidImage(this.frameImage))
				g.drawImage(this.frameImage, this.imageX, this.imageY, 20);
			break;
		// Phase 3: load i.png and show it unless the company logo was shown
		case 3:
			this.logoImage = ResourceUtil.loadImage("/i.png");
			// Once the logo was shown, this phase only waits 1 second; phase 4 draws i.png either
			// way.
			if (this.logoShown == 0) {
				g.setColor(0x000000);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(this.logoImage, 0, 0, 20);
			} else
				sleep(1000L);
			System.err.println("show logo");
			break;
		// Phase 4: short pause, then show i.png on a black background
		case 4:
			sleep(300L);
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(this.logoImage, 0, 0, 20);
			break;
		}
		// Advance to next animation phase
		this.phase++;
		System.out.println("END OF PAINT");
	}

	public final void run() {
		// Drive the paint phases through their intros.
		while (this.phase < 6) {
			// Repaint and sleep 100ms
			this.repaint();
			// phase changes only in paint, so this loop polls every 100 ms until six paints have
			// run.
			this.serviceRepaints();
			sleep(100L);
		}
		// Load the strings and create the game controller
		long startTime = System.currentTimeMillis();
		// Frees the splash image before loading the strings and building the controller.
		this.logoImage = null;
		System.gc();
		Strings.reload();
		System.gc();
		this.menu = new GameController(this.display, (football)this.midlet);
		// Tops the load time up to 2 s: 1500 ms of loading sleeps 500, and anything over 2000
		// sleeps none.
		long elapsed = System.currentTimeMillis() - startTime;
		try {
			Thread.sleep(Math.max(0L, 2000L - elapsed));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
