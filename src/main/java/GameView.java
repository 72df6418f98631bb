/*
 * Runs one Canvas with its own thread. About every 80 ms the thread swaps in any screen left in
 * nextScreen, lets the current screen process events, then repaints and waits for painting to
 * finish. Key and visibility callbacks go to the current screen when one is set. shutdown ends the
 * loop.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameView extends Canvas implements Runnable
{
	private boolean running;
	private BaseScreen current;
	public BaseScreen nextScreen;

	private static GameView instance = null;

	public static GameView getInstance()
	{
		if(instance == null)
		{
			instance = new GameView();
		}
		return instance;
	}

	private GameView()
	{

		new Vector();

		running = true;
		current = null;

		nextScreen = null;

		// The loop thread starts inside the constructor, so it can run before getInstance returns.
		Thread t = new Thread( this );

		t.start();
	}

	public final void keyPressed(int keyCode)
	{
		if(current != null)
		{
			current.postPress( keyCode );
		}
	}

	/**
	 * Repeat events are dropped, so holding a key sends a single press and a single release.
	 */
	public final void keyRepeated(int keyCode)
	{
	}

	public final void keyReleased(int keyCode)
	{
		if(current != null)
		{
			current.postRelease( keyCode );
		}
	}

	private void updateScreen()
	{
		if(current != null)
		{
			current.processEvents();
		}
	}

	public final void paint( Graphics g )
	{
		if(current != null)
		{
			current.paint(g);
		}

		// Reset clip to the whole display
		g.setClip(0, 0, 132, 176);

		// Draw the overlay
		if( GameScreen2.frameImage != null )
		{
			GameScreen2.gameScreen.paintScreen( g, 132, 176 );
		}
	}

	public final void showNotify()
	{
		if(current != null)
		{
			current.onShow();
		}
	}

	public final void hideNotify()
	{
		if(current != null)
		{
			current.onHide();
		}
	}

	public final void run()
	{
		this.setFullScreenMode( true );

		long startTime;
		long sleepTime;

		while(running)
		{
			try
			{
				startTime = System.currentTimeMillis();
				if(nextScreen != null)
				{
					System.out.println("iNextTarget=" + nextScreen);
					// Screens change only here, on the loop thread, at the start of a frame.
					current = nextScreen;
					nextScreen = null;
				}

				updateScreen();

				repaint();       // call the paint method of this class

				// This call blocks until paint has run, so the elapsed time below includes
				// painting.
				this.serviceRepaints();  // Checks the system event queue after having called paint..

				// Example: a 30 ms frame sleeps for 50 ms, while a 95 ms frame gives -15 and skips
				// the sleep.
				sleepTime = (80 - (System.currentTimeMillis() - startTime));

				if(sleepTime > 0)
					Thread.sleep( sleepTime );

			}
			catch(Exception e)
			{
				// An error in one frame is printed, and the loop goes on to the next frame.
				System.out.println("17-" + e);
				e.printStackTrace();
			}

		}

	}

	public final void shutdown()
	{
		// Clearing instance lets the next getInstance build a new view and a new thread.
		running = false;
		instance = null;
	}


}
