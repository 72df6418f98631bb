/*
 * Base for one menu line: subclasses size and paint it, and by default it ignores keys and
 * highlight changes.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MenuRow {
    public abstract int getRowHeight();
    
    public abstract void paintArea(Graphics g, int width, int height, int x, int y);
    
    public abstract void paintRow(Graphics g, int y);
    
    public abstract boolean isSelectable();
    
    public boolean handleKey(int keyCode) {
        return false;
    }
    
    public void setHighlighted(boolean highlighted) {
    }
    
    public boolean isHighlighted() {
        return false;
    }
    
    public static void drawHighlightBar(Graphics g, int y, boolean active) {
        // Draws a full-width 13 px bar at y, using the first colour when active, then outlines it
        // in black.
        int color = active ? 11030784 : 1144326;  // 0xA85100 vs 0x117606
        g.setColor(color);
        g.fillRect(0, y, 132, 13);
        g.setColor(0);
        g.drawRect(0, y, 132, 13);
    }
}
