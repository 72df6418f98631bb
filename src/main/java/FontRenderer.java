/*
 * Draws and measures text with a bitmap font decoded from one resource. ensureLoaded must run
 * before any measuring or drawing, because it fills the shared glyph array and the 256-entry table
 * that maps a character's low byte to a glyph slot. drawText and drawTextRightToLeft walk a string
 * and call drawGlyph for each character, adding each returned advance to the x offset.
 * drawCenteredText centers one line on a 128-pixel-wide screen using measureWidth. drawWrappedText
 * splits on a marker character and centers each piece on its own row.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer
{
     /**
      * Glyph slots filled by loadGlyphs; the translation table says which slot each character
      * uses.
      */
     private static Image[] bitFont = new Image[140];
     /**
      * Indexed by a character's low byte. Codes absent from the resource keep the default 0 and so
      * use the glyph in slot 0.
      */
     private static byte[] translationTable = new byte[256];
     private static boolean notLoaded = true;

    public static void ensureLoaded()
    {
        if(notLoaded)
        {
            // Cleared before loading, so a load that fails part way is not tried again on later
            // calls.
            notLoaded = false;
            loadGlyphs("/fp.dat", translationTable, bitFont, 0);
            System.gc();
            System.out.println("+++++++++++++++++GOT IT!++++++++++++++++");
        }
    }

    /**
     * Glyphs are stored in file order from slot index onward, and each glyph's character code is
     * mapped to its slot. Byte 0 holds the glyph count, so at most 255 glyphs are read.
     */
    private static void loadGlyphs(String path, byte[] translationTable, Image[] glyphTable, int index)
    {
        InputStream stream;
        byte[] data = new byte[0];
        int glyphCount = 0;

        stream = new Object().getClass().getResourceAsStream(path);

        try
        {
            data = new byte[stream.available()];
            stream.read(data);
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        glyphCount = data[0] & 0xFF;

        // each 5-byte entry holds a character code followed by a little-endian data offset
        for (int glyph = 0; glyph < glyphCount; glyph++)
        {
            // The entry for glyph g starts at 1 + 5g, with its code byte there and its offset in
            // the next four bytes; glyph 2 reads its code at 11 and its offset from bytes 12 to
            // 15.
            int entry = 2 + glyph * 5;
            int startPos =
                ((data[entry + 3] & 0xFF) << 24) +
                ((data[entry + 2] & 0xFF) << 16) +
                ((data[entry + 1] & 0xFF) << 8) +
                (data[entry + 0] & 0xFF);

            // The end is the next entry's offset, so the table holds one more offset after the
            // last glyph; glyph 2 ends at the offset in bytes 17 to 20.
            entry = 2 + (glyph + 1) * 5;
            int endPos =
                ((data[entry + 3] & 0xFF) << 24) +
                ((data[entry + 2] & 0xFF) << 16) +
                ((data[entry + 1] & 0xFF) << 8) +
                (data[entry + 0] & 0xFF);

            int codeIndex = glyph * 5 + 1;
            translationTable[data[codeIndex + 0] & 0xFF] = (byte) (glyph + index);

            glyphTable[glyph + index] = Image.createImage(data, startPos, endPos - startPos);
        }

        System.out.println("+++++++++++++++++++Completed to read Data!+++++++++++++++++");
    }

    /**
     * Font 0 gives 14 and every other value gives 0.
     */
    public static int getSpacing(int inputFont)
    {
        if(inputFont == 0)
        {
            return 14;
        }
        if(inputFont == 0)
        {
            return 15;
        }
        return 0;
    }

    /**
     * Sums glyph widths after translating each character's low byte. Only font 0 sets the tables.
     */
    public static int measureWidth(String text, int inputFont)
    {
        int ch;
        int width = 0;

        Image[] font = null;
        byte[] translationTable = null;

        if(inputFont == 0 || (inputFont == 0))
        {
            font = FontRenderer.bitFont;
            translationTable = FontRenderer.translationTable;
        }
        for(int idx = 0; idx < text.length(); idx++)
        {
            // Only the low byte counts, so a char above 255 measures like its low byte; an empty
            // string gives 0.
            ch = text.charAt(idx) & 0xFF;
            ch = translationTable[ch] & 0xFF;

            width += font[ch].getWidth();
        }

        return width;
    }

    /**
     * Returns the advance in pixels. leftToRight picks anchor TOP|LEFT (20) or TOP|RIGHT (24), so
     * right-to-left drawing places each glyph by its right edge. A space draws nothing and
     * advances 4 pixels for font 0.
     */
    private static int drawGlyph(Graphics g, int chr, int x, int y, int inputFont, boolean leftToRight)
    {

        Image[] font = null;
        byte[] translationTable = null;
        int spacing = 0;
        // Callers pass sign-extended bytes, and masking restores 0 to 255, so -92 becomes 164.
        chr &= 0xFF;
        int anchor;
        if(leftToRight)
        {
            anchor = 20;
        }
        else
        {
            anchor = 24;
        }

        if(inputFont == 0 || (inputFont == 0))
        {
            font = FontRenderer.bitFont;
            translationTable = FontRenderer.translationTable;
            spacing = 4;
        }
        if(chr == 32)
        {
            return spacing;
        }

        if(chr == 35)   // '#' is drawn with the system font
        {
            // The colour and font set here stay on g for any later drawing.
            g.setColor(0xffffff);
            g.setFont(Font.getFont(0,1,8));
            g.drawChar((char)chr,x,y,anchor);
            return 8 + 1;
        }


        chr = translationTable[chr] & 0xFF;
        g.drawImage(font[chr], x, y, anchor);
        return (font[chr].getWidth());

    }


    public static void drawText(String text, Graphics g, int x, int y, int inputFont)
    {
        int offset = 0;
        int ch;

        for(int k = 0; k < text.length(); k++)
        {
            // The cast keeps the low byte as a signed value; drawGlyph masks it back.
            ch = (byte)text.charAt(k);
            offset+=drawGlyph(g,ch,x+offset,y,inputFont,true);
        }
    }

    public static void drawCenteredText(String text, Graphics g, int y, int inputFont)
    {
        // Clamping to 128 makes overlong text start at x 0; a width of 100 gives x = (128 - 100) /
        // 2 = 14.
        int textWidth = measureWidth(text, inputFont);
        if(textWidth > 128)
            textWidth = 128;
        FontRenderer.drawText(text, g, (128 - textWidth) / 2, y, inputFont);
    }

    public static void drawTextRightToLeft(String text, Graphics g, int x, int y, int inputFont)
    {
        int offset=0;
        int ch=0;

        // Walks from the last character with x as the right edge; each glyph's right edge goes at
        // x minus the width already drawn.
        for(int k = text.length(); k > 0; k--)
        {
            ch = (byte)text.charAt(k-1);
            offset+=drawGlyph(g,ch,x-offset,y,inputFont,false);
        }
    }

    public static void drawWrappedText(String text, Graphics g, int y, int inputFont)
    {
        Vector lines = new Vector();

        int start = 0;
        int lineHeight = 0;
        if(inputFont == 0 || (inputFont == 0))
            lineHeight = 14;
        else if(inputFont == 0 || (inputFont == 0))
            lineHeight = 15;

        // Splitting happens only when the whole text is wider than 128; narrower text stays one
        // line, marker included.
        int textWidth = measureWidth(text, inputFont);
        if(textWidth > 128)
        {
            for(int k = 0; k < text.length(); k++)
            {
                int c = text.charAt(k) & 0xFF;
                // character 164 marks a line break
                if(c == 164)
                {
                    lines.addElement(text.substring(start, k));
                    start = k + 1;
                }
            }
        }

        // The text after the last marker, or all of it, is always the last line; "AB", marker,
        // "CD" gives rows "AB" at y and "CD" at y + lineHeight.
        lines.addElement(text.substring(start, text.length()));

        for(int line = 0; line < lines.size(); line++)
            FontRenderer.drawCenteredText((String)lines.elementAt(line), g, y + line * lineHeight, inputFont);

    }

}
