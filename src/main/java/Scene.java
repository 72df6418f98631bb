/*
 * Base for screens drawn on the one shared MainCanvas. show makes the scene the canvas's next
 * screen and puts the canvas on the display. Key presses and releases are queued as events.
 * processEvents first updates each player of Engine.focusTeam, then passes the queued events to
 * the subclass's onKey.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class Scene {
   public Vector pendingEvents = new Vector();
   public MainCanvas canvas = MainCanvas.getInstance();

   public final void show(Display display) {
      this.canvas.nextScreen = this;
      display.setCurrent(this.canvas);
   }

   /**
    * Kind 0 marks a press; queueRelease uses 1.
    */
   public final void queuePress(int keyCode) {
      this.pendingEvents.addElement(new GridPoint(keyCode, 0));
   }

   public void queueRelease(int keyCode) {
      this.pendingEvents.addElement(new GridPoint(keyCode, 1));
   }

   public abstract void onKey(int code, int kind);

   public abstract void paint(Graphics graphics);

   public void processEvents() {
      // A failing player update is printed and does not stop the key dispatch below.
      try {
         if(Engine.focusTeam != null) {
            for(byte i = 0; i < Engine.focusTeam.players.length; i++) {
               Engine.focusTeam.players[i].update();
            }
         }
      } catch (Exception ex) {
         System.out.println("18-" + ex);
         ex.printStackTrace();
      }

      for(int index = 0; index < this.pendingEvents.size(); index++) {
         GridPoint event = (GridPoint)this.pendingEvents.elementAt(index);
         int code = event.keyCode;
         int kind = event.type;
         // Events with codes -11 and -12 are dropped without reaching onKey.
         if(code != -11 && code != -12) {
            this.onKey(code, kind);
         }
      }

      // The queue is emptied after dispatch, so each event is handled by one call only.
      this.pendingEvents.removeAllElements();
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public void setListener(CommandListener com) {
   }

   public void onCommand(Command command) {
   }
}
