import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * JME screen container. Manages the target screen routing for paint/key events
 * and handles auto-repaint and frame rate throttling.
 */
public final class GameCanvas extends Canvas implements Runnable {

	private boolean running;
	/**
	 * stop clears this, so the next getInstance builds a new canvas with its own frame thread.
	 */
	private static GameCanvas instance = null;
	private BaseScreen currentScene;
	/**
	 * A scene set here is taken over at the start of the next frame, never during a tick or paint.
	 */
	public BaseScreen pendingScene;

	public static GameCanvas getInstance() {
		if (instance == null) {
			instance = new GameCanvas();
		}
		return instance;
	}

	private GameCanvas() {
		super();
		new Vector<Object>();
		this.running = true;
		this.currentScene = null;
		this.pendingScene = null;
		// The frame thread starts inside the constructor and runs while currentScene is still
		// null, so every handler checks for null.
		new Thread(this).start();
	}

	/**
	 * Routes the key code to the current target's input handler.
	 */
	public final void keyPressed(int keyCode) {
		if (this.currentScene != null) {
			this.currentScene.postPress(keyCode);
		}
	}

	/**
	 * Repeats are ignored. Only presses and releases reach the scene.
	 */
	public final void keyRepeated(int keyCode) {
		;
	}

	public final void keyReleased(int keyCode) {
		if (this.currentScene != null) {
			this.currentScene.postRelease(keyCode);
		}
	}

	/**
	 * Advances the current scene by one tick.
	 */
	private void tickScene() {
		if (this.currentScene != null) {
			this.currentScene.processEvents();
		}
	}

	/**
	 * Paints the current target, then the board overlay when its frame
	 * image is loaded.
	 */
	public final void paint(Graphics g) {
		if (this.currentScene != null) {
			this.currentScene.paint(g);
		}

		// The clip is reset after the scene paints, so the board overlay covers the whole 132x176
		// area whatever clip the scene left.
		g.setClip(0, 0, 132, 176);

		if (GameScreen2.frameImage != null) {
			GameScreen2.gameScreen.paintScreen(g, 132, 176);
		}
	}

	public final void showNotify() {
		if (this.currentScene != null) {
			this.currentScene.onShow();
		}
	}

	/**
	 * Notifies the current scene that the canvas was hidden.
	 */
	public final void hideNotify() {
		if (this.currentScene != null) {
			this.currentScene.onHide();
		}
	}

	/**
	 * Enables full-screen mode and runs the frame loop: tick the active target,
	 * repaint, and throttle to ~80ms per frame via Thread.sleep compensation.
	 */
	public final void run() {
		setFullScreenMode(true);

		// Each frame sleeps 80 ms minus its own work. A frame with 30 ms of work sleeps 50 ms, and
		// a frame over 80 ms starts the next one at once.
		while (this.running) {
			try {
				long startTime = System.currentTimeMillis();
				if (this.pendingScene != null) {
					System.out.println(new StringBuffer().append("iNextTarget=").append(this.pendingScene).toString());
					this.currentScene = this.pendingScene;
					this.pendingScene = null;
				}
				this.tickScene();

				repaint();
				serviceRepaints();
				long sleepTime;
				if ((sleepTime = 80L - (System.currentTimeMillis() - startTime)) > 0L) {
					Thread.sleep(sleepTime);
				}
			} catch (Exception ex) {
				System.out.println(new StringBuffer().append("17-").append(ex).toString());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The loop ends after the frame in progress.
	 */
	public final void stop() {
		this.running = false;
		instance = null;
	}
}
