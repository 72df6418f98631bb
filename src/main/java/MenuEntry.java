/*
 * Implements one row of a two-entry selector menu: a title plus a cyclic list of text choices,
 * each with an optional image. Key codes 3 and 4 step selectedIndex back and forward with
 * wraparound, taking one more step when the parent Menu's other entry holds the same index.
 * paintEntry draws the row background, the title and choice as one line, arrows when there is more
 * than one choice, and the chosen image. In select modes 1 and 2 it also pushes the choice into
 * the active engine as a range bound and renders a preview.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuEntry extends Widget
{
    private static Font gTitleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,Font.SIZE_SMALL);; //font cache

    private String title;
    private Vector items;
    public Vector images;

    /**
     * 1 or 2 makes paintEntry set the engine's range start or end; other values do nothing there.
     */
    public byte selectMode = 0;
    /**
     * 1 draws the image paired with the selected choice.
     */
    public byte showImage = 0;

    public boolean highlighted = false;
    private Menu parentMenu;

    public int selectedIndex = 0;

    public final void paintBody(Graphics g, int panelWidth)
    {
        return;
    }

    public final boolean isSelectable()
    {
        return true;
    }

    public final void setHighlighted(boolean onOff)
    {
        highlighted = onOff;
    }

    public final boolean isHighlighted()
    {
        return highlighted;
    }

    public MenuEntry(String inputTitle, Menu menu)
    {
        items = new Vector();
        images = new Vector();

        title = new String(inputTitle);
        parentMenu = menu;
    }

    /**
     * Items and images share indexes; img may be null, and paintEntry then draws no image.
     */
    public final void addItem(String item, Image img)
    {
        items.addElement(item);
        images.addElement(img);
    }

    /**
     * The index changes only when override is true.
     */
    public final void setSelectedIndex(int index, boolean override)
    {
        if(override)
            selectedIndex = index;
    }

    /**
     * Assumes the parent holds this entry and one other at indexes 0 and 1; entry 1 is compared
     * when this is entry 0, and entry 0 otherwise.
     */
    private boolean isSelectedElsewhere()
    {
        //if the same index is selected on the other menu
        if(parentMenu != null)
        {
            int index;
            index = 0;
            if(this.equals(parentMenu.getEntry(index)))
                index = 1;

            if(selectedIndex == (((MenuEntry)parentMenu.getEntry(index)).selectedIndex))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    public final boolean handleKey(int keyCode)
    {
        switch(keyCode)
        {
            //back
            case 3:
            {
                // With 4 items, this entry at 0 and the other at 3, back gives -1, wraps to 3,
                // collides and steps to 2. Only one extra step is taken.
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = items.size() - 1;

                if(isSelectedElsewhere())
                {
                    selectedIndex--;
                    if(selectedIndex < 0)
                        selectedIndex = items.size() - 1;
                }
                break;
            }
            //forward
            case 4:
            {
                selectedIndex++;
                if(selectedIndex >= items.size())
                    selectedIndex = 0;

                if(isSelectedElsewhere())
                {
                    selectedIndex++;
                    if(selectedIndex >= items.size())
                        selectedIndex = 0;
                }
                break;
            }

            default:
            {
                return false;
            }
        }
        // Handled and unhandled keys both return false.
        return false;
    }


    public final void paintEntry(Graphics g, int width, int height, int entryHeight, int entryY)
    {

        g.setColor(0x000000);
        g.setFont(gTitleFont);
        g.setClip(0,0,128,128);
        // if highlighted paint high highliter
        if(highlighted)
        {
            Widget.drawRow(g, entryY, true);//highlight row
        }
        else
        {
            Widget.drawRow(g, entryY, false);//de-highlight row
        }

        int tempX = 0;
        // The line is centered when it fits in 128 pixels and starts at x 0 otherwise.
        String message = title + " " + ((String)(items.elementAt(selectedIndex)));

        if(tempX + FontRenderer.measureWidth(message, 0) > 128)
        {
            FontRenderer.drawText(message, g, tempX, (entryY + 1), 0);
        }
        else
        {
            FontRenderer.drawText(message, g, tempX + ((128 - FontRenderer.measureWidth(message, 0)) / 2), (entryY + 1), 0);
        }



        Image preview;

        // selectMode 1 sets the engine's start index and 2 its end index from this choice. The
        // range is then re-applied, each sprite's position and timer are reset, and a preview is
        // rendered.
        if((selectMode >= 1) && (selectMode <= 2))
        {

            //Initialize To SelectedIndex
            if(selectMode == 1)
            {
                Engine.activeEngine.fromIndex = selectedIndex;
                Engine.activeEngine.applyRange(selectedIndex, Engine.activeEngine.toIndex, Engine.frameData);
            }

            else
            {
                Engine.activeEngine.toIndex = selectedIndex;
                Engine.activeEngine.applyRange(Engine.activeEngine.fromIndex, selectedIndex, Engine.frameData);
            }

            for(byte i = 0; i < Engine.activeEngine.sprites.length; i++)
            {
                Engine.activeEngine.sprites[i].setPosition(
                    Engine.activeEngine.sprites[i].posX,
                    Engine.activeEngine.sprites[i].posY);
                // An unscaled sprite restarts its timer from delay, and a scaled one from ten
                // times scaledDelay.
                if(Engine.activeEngine.sprites[i].scaled == false)
                {
                    Engine.activeEngine.sprites[i].frameTimer = Engine.activeEngine.sprites[i].delay;
                }
                else
                {
                    Engine.activeEngine.sprites[i].frameTimer = Engine.activeEngine.sprites[i].scaledDelay * 10;
                }
            }
            Engine.render(g,(short)width, (short)height, true, true);
        }

        if(items.size() > 1)
        {
            int arrowHeight = Assets.arrowImage.getHeight();
            // The arrow image holds four equal slices, and each clip shows only one slice at each
            // end.
            int arrowSlice = Assets.arrowImage.getWidth() / 4;

            // The arrows are centered in a 14-pixel row, so a 6-pixel-high image sits at entryY +
            // 4.
            g.setClip(1, entryY + (14 - Assets.arrowImage.getHeight()) / 2, arrowSlice, arrowHeight);
            g.drawImage(Assets.arrowImage, 1, entryY + (14 - Assets.arrowImage.getHeight()) / 2, 0);
            g.setClip(width - arrowSlice, entryY + (14 - Assets.arrowImage.getHeight()) / 2, arrowSlice, arrowHeight);
            // The image is drawn two slices left of the right edge while the clip covers the last
            // slice, so its second slice shows there.
            g.drawImage(Assets.arrowImage, width -arrowSlice -arrowSlice, entryY + (14 - Assets.arrowImage.getHeight()) / 2, 0);
            // Restores the full-screen clip for later drawing.
            g.setClip(0,0,128,128);
        }


        if(showImage == 1)
        {
            preview = (Image)images.elementAt(selectedIndex);
            if(preview != null)
            {
                // The image is drawn 5 pixels above the row top.
                g.drawImage(preview, 0, entryY - 5, 0);
            }
        }

    }


    public final int getRowHeight()
    {
        // The 14-pixel text row plus one pixel.
        return (14 + 1);
    }

};
/* end of menuentry */
