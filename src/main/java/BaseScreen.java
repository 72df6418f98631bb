/*
 * Base for screens that share the GameCanvas singleton. show hands this screen to the canvas as
 * its pending scene, postPress and postRelease queue key events, and processEvents first updates
 * every player of Engine.focusTeam and then drains the queue into the subclass's handleKey.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {

    public abstract void handleKey(int keyCode, int type);

    public abstract void paint(Graphics g);

    public void onShow() {
    }

    public void onHide() {
    }

    public void setListener(CommandListener commandlistener) {
    }

    public void setCommand(Command command) {
    }

    /**
     * A failing player update is only logged, so queued keys are still delivered in the same call.
     */
    public void processEvents() {
        try {
            if (Engine.focusTeam != null) {
                for (byte i = 0; i < Engine.focusTeam.players.length; i++) {
                    Engine.focusTeam.players[i].update();
                }
            }
        } catch (Exception exception) {
            System.out.println((new StringBuffer("18-")).append(exception).toString());
            exception.printStackTrace();
        }
        for (int i = 0; i < events.size(); i++) {
            GridPoint event = (GridPoint) events.elementAt(i);
            int keyCode = event.keyCode;
            int type = event.type;
            // Key codes -11 and -12 are dropped here and never reach handleKey.
            if (keyCode != -11 && keyCode != -12) {
                handleKey(keyCode, type);
            }
        }
        // size() is re-read on each pass, so events queued during handleKey are handled in this
        // same call before everything is cleared.
        events.removeAllElements();
    }

    public final void show(Display display) {
        screen.pendingScene = this;
        display.setCurrent(screen);
    }

    public final void postPress(int keyCode) {
        // Type 0 events are the only ones GameScreen2.handleKey acts on. postRelease queues type 1.
        events.addElement(new GridPoint(keyCode, 0));
    }

    public void postRelease(int keyCode) {
        events.addElement(new GridPoint(keyCode, 1));
    }
    public GameCanvas screen = GameCanvas.getInstance();
    public Vector events;

    public BaseScreen() {
        events = new Vector();
    }
}
