import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {

    public abstract void handleKey(int i, int j);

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
     * Updates the focus team's players, then dispatches the queued keys. size() is read each pass,
     * so events posted during dispatch are handled too before the queue is cleared.
     */
    public void processEvents() {
        try {
            if (Engine.focusTeam != null) {
                for (byte byte0 = 0; byte0 < Engine.focusTeam.players.length; byte0++) {
                    Engine.focusTeam.players[byte0].update();
                }
            }
        } catch (Exception exception) {
            System.out.println((new StringBuffer("18-")).append(exception).toString());
            exception.printStackTrace();
        }
        for (int i = 0; i < events.size(); i++) {
            GridPoint event = (GridPoint) events.elementAt(i);
            int j = event.column;
            int k = event.row;
            // Key codes -11 and -12 are never dispatched.
            if (j != -11 && j != -12) {
                handleKey(j, k);
            }
        }
        events.removeAllElements();
    }

    public final void show(Display display) {
        screen.pendingScene = this;
        display.setCurrent(screen);
    }

    public final void postInternal(int keyCode) {
        // Type 0 events are the only ones GameScreen2.handleKey acts on. postEvent queues type 1.
        events.addElement(new GridPoint(keyCode, 0));
    }

    public void postEvent(int keyCode) {
        events.addElement(new GridPoint(keyCode, 1));
    }
    public GameCanvas screen = GameCanvas.getInstance();
    public Vector events;

    public BaseScreen() {
        events = new Vector();
    }
}
