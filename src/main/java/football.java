/*
 * Entry point of the application: the constructor shows the splash screen, a pause is passed on to
 * its menu, and on destroy the canvas is stopped and save data released before the application
 * ends.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class football extends MIDlet {

    public SplashScreen game;
    public static boolean exitToBrowser = false;

    public football () {
        game = new SplashScreen (this);
        Display.getDisplay (this).setCurrent (game);
    }

    public void startApp () {}
    public void pauseApp () { game.menu.pause (); }

    public void destroyApp (boolean unconditional) {
        System.out.println ("*** destroy APP ***");
        GameCanvas.getInstance ().stop ();
        SaveData.getInstance ().release ();
        game.menu = null;
        // The browser request is made before notifyDestroyed, and only when exitToBrowser was set
        // beforehand.
        if (exitToBrowser) {
            try {
                platformRequest ("http://www.sponsor.example/euro2008-mobilehome");
            } catch (ConnectionNotFoundException cnfe) {
                cnfe.printStackTrace ();
            }
        }            
        notifyDestroyed ();
    }
}
