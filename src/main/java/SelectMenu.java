/*
 * Implements a menu row that cycles through a list of named choices, shown as the title followed
 * by the current choice in the small bitmap font, with arrow markers when there is more than one.
 * Key handling moves selectedIndex with wrap-around. When a parent screen is set, it steps past
 * the index held by the other SelectMenu among the parent's first two rows. Painting also feeds
 * the selection back into the focused team's tempo or group layout, depending on selectMode, and
 * redraws the minimap.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectMenu extends MenuRow {
    private static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private String title;
    private Vector items = new Vector();
    /**
     * Preview images run parallel to items, one entry per addItem call, and may be null.
     */
    public Vector images = new Vector();
    public int selectedIndex = 0;
    /**
     * 1 writes the selection into the focused team's tempo and 2 into its group index each time
     * the row is painted; other values leave the team untouched.
     */
    public byte selectMode = 0;
    /**
     * 1 draws the selected item's preview image near the row.
     */
    public byte previewMode = 0;
    public boolean active = false;
    private MenuScreen2 parent;
    /**
     * Drawing happens in paintArea instead.
     */
    public final void paintRow(Graphics g, int y) {}

    public final int getRowHeight() {
        return 15;
    }

    public final boolean isSelectable() {
        return true;
    }

    public final void setHighlighted(boolean highlighted) {
        this.active = highlighted;
    }

    public final boolean isHighlighted() {
        return this.active;
    }

    public SelectMenu(String title, MenuScreen2 parent) {
        this.title = new String(title);
        this.parent = parent;
    }

    public final void addItem(String item, Image preview) {
        items.addElement(item);
        images.addElement(preview);
    }

    /**
     * Without override the call is ignored.
     */
    public final void setSelectedIndex(int index, boolean override) {
        if(override) {
            this.selectedIndex = index;
        }
    }

    /**
     * Compares against parent row 0, or row 1 when this menu is row 0; that row is cast to
     * SelectMenu, so the first two rows must both be SelectMenus.
     */
    private boolean isIndexTaken() {
        if(parent != null) {
            int i = 0;
            if(this.equals(parent.getItem(0))) {
                i = 1;
            }
            if(selectedIndex == ((SelectMenu)parent.getItem(i)).selectedIndex) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean handleKey(int key) {
        switch(key) {
            // Key 3 steps back and key 4 forward, each wrapping at the ends and skipping one more
            // step if the other menu holds the new index; e.g. with three items, this at 0 and the
            // other at 1, key 4 lands on 2.
            case 3:
                selectedIndex -= 1;
                if(selectedIndex < 0) {
                    selectedIndex = items.size() - 1;
                }
                if(isIndexTaken()) {
                    selectedIndex -= 1;
                    if(selectedIndex < 0) {
                        selectedIndex = items.size() - 1;
                    }
                }
                // Every key returns false.
                return false;

            case 4:
                selectedIndex += 1;
                if(selectedIndex >= items.size()) {
                    selectedIndex = 0;
                }
                if(isIndexTaken()) {
                    selectedIndex += 1;
                    if(selectedIndex >= items.size()) {
                        selectedIndex = 0;
                    }
                }
                return false;
        }
        return false;
    }

    public final void paintArea(Graphics g, int screenWidth, int screenHeight, int x, int y) {
        g.setColor(0);
        g.setFont(menuFont);
        g.setClip(0, 0, 132, 176);
        MenuRow.drawHighlightBar(g, y, active);
        String text = new StringBuffer().append(title).append(" ").append((String)items.elementAt(selectedIndex)).toString();
        // Text wider than the 132-pixel screen is left-aligned at x 0; otherwise it is centered.
        if( 0 + BitmapFont.getTextWidth(text, 0) > 132 ) {
            BitmapFont.drawText(text, g, 0, y + 2, 0);
        } else {
            BitmapFont.drawText(text,
            g,
            0 + ((132 - BitmapFont.getTextWidth(text, 0)) / 2),
            y + 2,
            0);
        }

        // The choice is applied to the team and its units are laid out again with the other
        // setting unchanged, so the selection takes effect whenever this row is drawn.
        if(selectMode >= 1 && selectMode <= 2) {
            if(selectMode == 1) {
                Engine.focusTeam.tempo = selectedIndex;
                Engine.focusTeam.layoutUnits(selectedIndex, Engine.focusTeam.groupIndex, Engine.layout);
            } else {
                Engine.focusTeam.groupIndex = selectedIndex;
                Engine.focusTeam.layoutUnits(Engine.focusTeam.tempo, selectedIndex, Engine.layout);
            }
            byte i = 0;
            while(i < Engine.focusTeam.players.length) {
                    // Each player is sent toward its newly laid-out spot.
                    Engine.focusTeam.players[i].aimAt(Engine.focusTeam.players[i].spotX, Engine.focusTeam.players[i].spotY);
                    // Inactive units move at baseSpeed and active ones at ten times runSpeed.
                    Engine.focusTeam.players[i].speed = !Engine.focusTeam.players[i].active ? Engine.focusTeam.players[i].baseSpeed : 10 * Engine.focusTeam.players[i].runSpeed;
                    i += 1;
            }
            Engine.drawMinimap(g, (short)screenWidth, (short)screenHeight, true, true);
        }
        if(items.size() > 1) {
            int arrowHeight = GameScreen2.arrowsImage.getHeight();
            // The arrow image is a strip of four equal slices; the left clip shows slice 0 at x 1.
            int arrowSlice = GameScreen2.arrowsImage.getWidth() / 4;
            // Arrows are centred vertically in a 13-pixel row, e.g. a 7-pixel image sits at y + 3.
            g.setClip(1, y + ((13 - GameScreen2.arrowsImage.getHeight()) / 2), arrowSlice, arrowHeight);
            g.drawImage(GameScreen2.arrowsImage, 1, y + ((13 - GameScreen2.arrowsImage.getHeight()) / 2), 0);
            g.setClip(screenWidth - arrowSlice, y + ((13 - GameScreen2.arrowsImage.getHeight()) / 2), arrowSlice, arrowHeight);
            // Drawing the strip two slices left of the right edge puts slice 1 inside the right
            // clip window.
            g.drawImage(GameScreen2.arrowsImage, screenWidth - arrowSlice - arrowSlice, y + ((13 - GameScreen2.arrowsImage.getHeight()) / 2), 0);
            // Restores the full-screen clip for later drawing.
            g.setClip(0, 0, 132, 176);
        }
        if(previewMode == 1) {
            Image preview;
            if((preview = (Image)images.elementAt(selectedIndex)) != null) {
                // Placed 5 pixels above the row's top.
                g.drawImage(preview, 0, y - 5, 0);
            }
        }
    }
}
