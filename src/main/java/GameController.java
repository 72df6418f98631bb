import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The app controller: builds the menus from the text tables and leads from one screen to the next.
 */
public final class GameController implements CommandListener {
    public static int mode = 0;
    public static int selectedMode = 0;
    public static Object gameSession = null;
    public static boolean gameEnded = false;
    public int state;
    public int lastState;
    private Display display;
    private football midlet;

    public GameController(Display display, football midlet) {
        this.display = display;
        this.midlet = midlet;
    }

    public void createScreen(int id) {
    }

    public void pause() {
        SoundPlayer.getInstance().closePlayer();
    }

    public void commandAction(Command c, Displayable d) {
    }
}
