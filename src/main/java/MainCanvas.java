/*
 * Runs the game's frame loop on its own thread as a single shared canvas: key presses and releases
 * are queued on the current Scene, and each frame swaps in any requested screen, lets the scene
 * process events, then repaints and waits for the drawing to finish. A screen change is requested
 * by setting nextScreen, and stopRunning ends the loop.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {

    private boolean running;
    private Scene currentScreen;
    public Scene nextScreen;
    private static MainCanvas instance = null;

    /**
     * Creating the instance also starts the loop thread, so the first call here starts the frame
     * loop.
     */
    public static MainCanvas getInstance () {
        if (instance == null) instance = new MainCanvas ();
        return instance;
    }

    private MainCanvas () {
        super ();
        new Vector ();
        running = true;
        currentScreen = null;
        nextScreen = null;
        Thread thread = new Thread (this);
        thread.start ();
    }

    public final void keyPressed (int keyCode) {
        if (currentScreen != null) currentScreen.queuePress (keyCode);
    }

    public final void keyRepeated (int keyCode) {}

    public final void keyReleased (int keyCode) {
        if (currentScreen != null) currentScreen.queueRelease (keyCode);
    }

    private void updateScreen () {
        if (currentScreen != null) currentScreen.processEvents ();
    }

    public final void paint (Graphics g) {
        if (currentScreen != null) currentScreen.paint (g);
        // The overlay is always drawn inside a 128x128 clip, whatever clip the scene's paint left
        // behind.
        g.setClip (0, 0, 128, 128);
        if (GameScreen2.frameImage != null) GameScreen2.gameScreen.paintScreen (g, 128, 128);
    }

    public final void showNotify () {
        if (currentScreen != null) currentScreen.onShow ();
    }

    public final void hideNotify () {
        if (currentScreen != null) currentScreen.onHide ();
    }

    public final void run () {
        setFullScreenMode (true);
        while (running) {
            try {
                long startTime = System.currentTimeMillis ();
                // The swap happens only here at the start of a frame, so a screen never changes
                // partway through its update; clearing nextScreen makes each request apply once.
                if (nextScreen != null) {
                    System.out.println ("iNextTarget=" + nextScreen);
                    currentScreen = nextScreen;
                    nextScreen = null;
                }
                updateScreen ();
                repaint ();
                // This waits until paint has run, so the measured frame time includes drawing.
                serviceRepaints ();
                // keep a frame time of 80 ms
                long elapsed = System.currentTimeMillis () - startTime;
                // Example: a 30 ms frame sleeps 50 ms; a 95 ms frame gives a negative value, so
                // the next frame starts at once.
                long sleepTime = 80L - elapsed;
                if (sleepTime > 0L) Thread.sleep (sleepTime);
            } catch (Exception e) {
                System.out.println (new StringBuffer().append ("17-").append (e).toString ());
                e.printStackTrace ();
            }
        }
    }

    public final void stopRunning () {
        // Clearing the instance lets the next getInstance build a new canvas with a new thread;
        // the old loop exits after its current frame.
        running = false;
        instance = null;
    }
}
