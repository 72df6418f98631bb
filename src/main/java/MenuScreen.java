import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen with item selection.
 * Displays a vertical list of menu items with optional images,
 * a highlight bar for the selected item and softkey labels, and can
 * show a timed celebration image.
 */
public final class MenuScreen extends BaseScreen {

    /** Screen state: 2 while the celebration image is shown, 1 after it has ended */
    public int state = 0;

    /** Colour table (ARGB) */
    public static int[] highlightColors = new int[] { -16776961, -2760961, -65536 };

    /** Small font for menu items */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static {
        font.getHeight();
    }

    private String title;
    private CommandListener listener;

    private Vector images = new Vector();
    private Vector items = new Vector();
    private boolean headerDrawn = false;

    // Layout parameters
    private int listStartY = 46;
    private int baseY = 23;
    private int rowSpacing = 0;
    private int firstItemY = baseY;

    /** Image rendering mode. 0 = no images, 1 = each item's image at the left edge */
    public byte imageMode = 0;

    /** Currently selected menu item index */
    public int selectedIndex = 0;

    private Command selectCommand;
    private Command backCommand = null;

    private boolean soundPending = false;
    private int maxImageWidth = 0;
    private int frameCount;

    // Celebration image
    private Image background;
    private long startTime;
    private String message;

    /**
     * Slot i of images goes with items[i], so a non-null images array must be at least as long as
     * items. A null array gives every item a null image.
     */
    public MenuScreen(String title, String[] items, Image[] images) {
        this.selectCommand = new Command(Strings.get(50), Command.SCREEN, 0);
        this.backCommand = null;
        this.title = new String(BitmapFont.normalizeText(title));

        for (int i = 0; i < items.length; i++) {
            Image image = null;
            if (images != null) {
                image = images[i];
            }
            addItem(items[i], image);
        }
    }

    public final void setListener(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * Items and images always grow together, keeping index i the same row in both vectors.
     * maxImageWidth tracks the widest non-null image.
     */
    private void addItem(String item, Image image) {
        items.addElement(item);
        images.addElement(image);
        if (image != null && image.getWidth() > maxImageWidth) {
            maxImageWidth = image.getWidth();
        }
        // Row pitch is 18 px once any item exists. An empty menu keeps 0.
        rowSpacing = 18;
    }

    /**
     * Removes from both vectors so they stay index-aligned.
     */
    public final void removeItem(int index) {
        items.removeElementAt(index);
        images.removeElementAt(index);
    }

    /**
     * Only BACK commands are kept; other types are ignored. A stored BACK command shows the right
     * softkey and enables key -4.
     */
    public final void setCommand(Command cmd) {
        switch (cmd.getCommandType()) {
        case Command.BACK:
            backCommand = cmd;
            break;
        }
    }

    /**
     * Start the celebration scene (state 2).
     * Loads the celebration image, shows a message for four seconds and plays the cheers sound.
     */
    public final void start() {
        // Setting state 2 last makes paint show this scene for 4000 ms from startTime.
        background = ResourceUtil.loadImage("/Celebration.png");

        message = Strings.get(13);

        SoundPlayer.getInstance().playCheers();
        startTime = System.currentTimeMillis();
        state = 2;
    }

    public final void paint(Graphics g) {
        // The screen is 132x176. The clip is reset on every paint because the softkey drawing
        // narrows it.
        g.setClip(0, 0, 132, 176);

        // The first paint after 4000 ms frees the image and message, moves to state 1 and starts
        // the theme. It draws nothing itself, so the menu appears on the next paint.
        if (state == 2) {
            // Celebration scene
            if (startTime + 4000L < System.currentTimeMillis()) {
                // Celebration done - release it and switch to the menu
                background = null;
                message = null;
                // Requests collection right after dropping the only references held here to the
                // celebration image.
                System.gc();
                state = 1;
                SoundPlayer.getInstance().playTheme();
                return;
            }
            g.drawImage(background, 0, 0, 0);
            Engine.drawText(g, message, g.getClipWidth(), g.getClipHeight(), true);
            return;
        }

        drawHeader(g);
        g.setFont(font);
        frameCount++;

        if (!headerDrawn) {
            drawHeader(g);

            for (int i = 0; i < items.size(); i++) {
            }

            headerDrawn = true;
        }

        // Draw menu items
        for (int i = 0; i < items.size(); i++) {
            // Rows start at firstItemY and step by rowSpacing. For example, row 2 is at 23 + 18*2
            // = 59.
            int y = firstItemY + rowSpacing * i;
            // A row is drawn when any part of its 18 px overlaps 0..176.
            if (y + rowSpacing >= 0 && y <= 176) {  // Visible check
                String item = (String)items.elementAt(i);
                MenuRow.drawHighlightBar(g, y, i == selectedIndex);
                BitmapFont.drawTextCentered(item, g, y + 2, 0);

                // Draw item image if present
                if (imageMode == 1) {
                    // In mode 1 every item needs a non-null image, because Graphics.drawImage
                    // rejects null. The image sits 5 px above the row.
                    g.drawImage((Image)images.elementAt(i), 0, y - 5, 0);
                }
            }
        }

        // Draw centered title
        BitmapFont.drawTextCentered(title, g, 3, 0);

        // Draw softkey labels at bottom
        // Left: SELECT button
        if (selectCommand != null) {
            // Clip is limited to the 12 px bottom strip so the label cannot spill over the list.
            g.setClip(0, 176 - 12, 36, 12);
            g.setColor(0x117606);
            g.fillRect(0, 176 - 12, 20, 12);
            g.setColor(0xFFDF00);
            g.drawRect(-1, 176 - 12, 21, 12);
            BitmapFont.drawText(Strings.get(45), g, 1, 176 - 12, 0);
        }

        // Right: BACK button
        if (backCommand != null) {
            g.setClip(132 - 44, 176 - 12, 44, 12);
            g.setColor(0x117606);
            g.fillRect(132 - 42, 176 - 12, 42, 12);
            g.setColor(0xFFDF00);
            g.drawRect(132 - 42, 176 - 12, 42, 12);
            String back = Strings.get(46);

            // Wide labels are right-aligned, narrow ones start at a fixed position
            int width = BitmapFont.getTextWidth(back, 0);
            // A wider label is right-aligned: width 30 gives x = 102. A narrow one starts at 112,
            // leaving 20 px.
            if (width > 16) {
                int x = 132 - BitmapFont.getTextWidth(back, 0);
                BitmapFont.drawText(back, g, x, 176 - 12, 0);
            } else {
                back = Strings.get(46);
                BitmapFont.drawText(back, g, 112, 176 - 12, 0);
            }
        }
    }

    /**
     * Only event type 0 is handled. A theme pending since onHide restarts on the first such key.
     */
    public final void handleKey(int keyCode, int eventType) {
        if (eventType != 0) {
            return;
        }
        if (soundPending) {
            playSound();
        }
        switch (keyCode) {
        // Device key codes are mapped onto digit codes so the second switch handles both key sets.
        case -59:
            // UP key
            keyCode = 50;  // '2'
            break;

        case -60:
            // DOWN key
            keyCode = 56;  // '8'
            break;

        case -26:
        case -1:
            // Select keys
            keyCode = 53;  // '5'
            break;
        }
        switch (keyCode) {
        case 50: // '2' (Two/UP)
            selectedIndex--;
            break;

        case 56: // '8' (Eight/DOWN)
            selectedIndex++;
            break;

        case 53: // '5' (Five/SELECT)
            if (listener != null) {
                listener.commandAction(selectCommand, null);
            }
            break;

        // BACK does nothing unless a BACK command was set.
        case -4:
            // Softkey 2 (BACK)
            if (backCommand == null) {
                return;
            }
            if (listener != null) {
                listener.commandAction(backCommand, null);
            }
            break;

        default:
            return;
        }
        // Wrap the selection around the list
        if (selectedIndex < 0) {
            // Moving UP from row 0 in a 5-row list gives 4, and moving DOWN from 4 gives 0. Select
            // and BACK leave the index unchanged.
            selectedIndex = items.size() - 1;
        } else if (selectedIndex >= items.size()) {
            selectedIndex = 0;
        }
    }

    private void setSoundPending() {
        soundPending = true;
    }

    private void playSound() {
        soundPending = false;
        SoundPlayer.getInstance().playTheme();
    }

    /**
     * Restarts the theme if the screen was hidden since it last played.
     */
    public final void onShow() {
        if (soundPending) {
            playSound();
        }
    }

    /**
     * Only marks the theme pending. onShow or the next key press plays it.
     */
    public final void onHide() {
        setSoundPending();
    }

    /**
     * Draw the menu header: either a background image or a gradient header with panel strip.
     */
    public static void drawHeader(Graphics g) {
        if (GameScreen2.bgImage != null) {
            // Draw background image
            g.drawImage(GameScreen2.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            // With neither a background nor a panel image, nothing is drawn.
            if (GameScreen2.panelImage == null) {
                return;
            }

            // Draw gradient header
            for (int i = 0; i < 10; i++) {
                // Band i gets the colour (17.6i, 9.9i, 5i), truncated. For example, i = 9 gives
                // (158, 89, 45). Band 9 is drawn at y 0 and band 0 at y 153, so the brightest band
                // is at the top.
                g.setColor(17600 * i / 1000, 9900 * i / 1000, 5000 * i / 1000);
                g.fillRect(0, (10 - i - 1) * 17, 132, 17);
            }

            // Draw header bar
            g.setColor(0x2D8A13);
            // The bar covers the top band, with edge lines at y 15, 16 and 17.
            g.fillRect(0, 0, 132, 17);
            g.setColor(0xEDE853);
            g.drawLine(0, 17 - 2, 132, 17 - 2);
            g.setColor(0xB5A923);
            g.drawLine(0, 17 - 1, 132, 17 - 1);
            g.setColor(0xEDE853);
            g.drawLine(0, 17, 132, 17);

            // Draw bottom strip
            g.setColor(0xEDE853);
            // The strip's edge line is at y 148. The fill covers y 149 to the bottom.
            g.drawLine(0, 176 - 28, 132, 176 - 28);
            g.setColor(0x117606);
            g.fillRect(0, 176 - 27, 132, 28);

            // Draw panel image
            g.drawImage(GameScreen2.panelImage, 32, 176 - GameScreen2.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
