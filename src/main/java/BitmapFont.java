/*
 * Renders text with two sets of glyph images loaded from bundled resource files, font id 0
 * selecting the small set and font id 2 the big set. loadResources must run before any measuring
 * or drawing, because it fills the image arrays and the 256-entry byte tables that map a
 * character's low byte to an image slot. Width, centering and wrapping all sum per-glyph advances,
 * and centering and wrapping use a 132-pixel line. The big font upper-cases text through
 * normalizeText before lookup.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private static Image[] smallImages = new Image[140];
    private static Image[] bigImages = new Image[70];
    /**
     * Slots are read back with & 0xFF, so a slot number up to 255 fits in a signed byte.
     */
    private static byte[] smallIndex = new byte[256];
    private static byte[] bigIndex = new byte[256];
    /**
     * Guards loadResources so the resource files are read only on the first call.
     */
    private static boolean notLoaded = true;

    public static void loadResources() {
        if(notLoaded) {
            notLoaded = false;
            loadImageSet("/fp.dat", smallIndex, smallImages, 0);
            loadImageSet("/fbig.dat", bigIndex, bigImages, 0);
            System.gc();
        }
    }

    public static String normalizeText(String text) {
        for(int i = 0; i < text.length(); i++) {
            if( text.charAt(i) > 96 && text.charAt(i) < 123 ||
                text.charAt(i) > 223 ) {
                // String.replace changes every occurrence at once, so later copies of the same
                // letter are already upper case when the loop reaches them. Codes 97 to 122 and
                // codes above 223 move down 32, e.g. 'a' (97) becomes 'A' (65).
                text = text.replace(text.charAt(i), (char)(text.charAt(i)-32));
            }
        }
        return text;
    }

    private static void loadImageSet(String path, byte[] index, Image[] images, int offset) {
        InputStream stream = new Object().getClass().getResourceAsStream(path);
        byte[] data = new byte[0];
        try {
            data = new byte[stream.available()];
            stream.read(data);
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Header: glyph count, then 5-byte entries of character code and little-endian image offset
        int count = (data[0] & 0xFF);
        for(int i = 0; i < count; i++) {
            int headerPos = 2 + (5 * i);
            int startPos = ((data[headerPos + 3] & 0xFF) << 24) + ((data[headerPos + 2] & 0xFF) << 16) + ((data[headerPos + 1] & 0xFF) << 8) + (data[headerPos + 0] & 0xFF);
            // The end of glyph i is the start offset stored in entry i + 1, so the header holds
            // one more offset entry than there are glyphs; e.g. starts 40 and 95 give glyph 0 a
            // 55-byte image.
            int nextHeaderPos = 2 + (5 * (i + 1));
            int endPos = ((data[nextHeaderPos + 3] & 0xFF) << 24) + ((data[nextHeaderPos + 2] & 0xFF) << 16) + ((data[nextHeaderPos + 1] & 0xFF) << 8) + (data[nextHeaderPos + 0] & 0xFF);
            // The character code is the byte just before each offset (5 * i + 1), and it maps to
            // slot i + offset of the shared array.
            index[data[(5 * i) + 1] & 0xFF] = (byte)(i + offset);
            images[i + offset] = Image.createImage(data, startPos, endPos - startPos);
        }
    }

    public static int getLineHeight(int fontId) {
        // Matches the row spacing drawWrappedText uses; any id other than 0 or 2 gives 0.
        return fontId == 0 ? 13 : (fontId == 2 ? 15 : 0);
    }

    public static int getTextWidth(String text, int fontId) {
        int width = 0;

        Image[] images = null;
        byte[] index = null;

        // Only ids 0 and 2 pick a glyph set; the big set upper-cases the text first, so the
        // measured glyphs are the ones drawText draws.
        if(fontId == 0) {
            images = smallImages;
            index = smallIndex;
        } else if(fontId == 2) {
            images = bigImages;
            index = bigIndex;
            text = normalizeText(text);
        }

        int pos = 0;
        while( pos < text.length() ) {
            // Each character is measured by the width of its mapped image, looked up through the
            // low byte of the character.
            width += images[index[text.charAt(pos) & 0xFF] & 0xFF].getWidth();
            pos += 1;
        }

        return width;
    }

    /**
     * Draws one character and returns how far the pen moves; leftToRight picks anchor TOP|LEFT
     * (20) or TOP|RIGHT (24), so x is the glyph's left or right edge.
     */
    private static int drawGlyph(Graphics graphics, int ch, int x, int y, int fontId, boolean leftToRight) {
        Image[] images = null;
        byte[] index = null;
        int spaceWidth = 0;
        ch = ch & 0xFF;
        int anchor = leftToRight ? 20 : 24;

        if(fontId == 0) {
            images = smallImages;
            index = smallIndex;
            spaceWidth = 2;
        } else if(fontId == 2) {
            images = bigImages;
            index = bigIndex;
            spaceWidth = 4;
        }

        // Space (32) and code 164, which drawWrappedText also treats as a line break, only advance
        // the pen: 2 pixels in the small font, 4 in the big one.
        if(ch == 32 || ch == 164) {
            return spaceWidth;
        }
        // '#' (35) is drawn with the bold small system font in white rather than from an image,
        // with a fixed 9-pixel advance; the colour stays set on the Graphics afterwards.
        if(ch == 35) {
            graphics.setColor(0xFFFFFF);
            graphics.setFont(Font.getFont(0, 1, 8));
            graphics.drawChar((char)ch, x, y, anchor);
            return 9;
        }

        graphics.drawImage(images[index[ch] & 0xFF], x, y, anchor);
        return images[index[ch] & 0xFF].getWidth();
    }

    public static void drawText(String text, Graphics graphics, int x, int y, int fontId) {
        int offset = 0;

        if(fontId == 2) {
            text = normalizeText(text);
        }

        for(int i = 0; i < text.length(); i++) {
            // The char is narrowed to a byte and drawGlyph masks it back to 0 to 255, so only its
            // low 8 bits choose the glyph.
            offset += drawGlyph(graphics, (byte)text.charAt(i), x + offset, y, fontId, true);
        }
    }

    public static void drawTextCentered(String text, Graphics graphics, int y, int fontId) {
        int width;
        // Widths over the 132-pixel line are clamped so x never goes negative; e.g. width 100
        // gives x = (132 - 100) / 2 = 16.
        if((width = getTextWidth(text, fontId)) > 132) {
            width = 132;
        }
        drawText(text, graphics, (132 - width) / 2, y, fontId);
    }

    public static void drawWrappedText(String text, Graphics graphics, int y, int fontId) {
        Vector vector = new Vector();
        int start = 0;
        int lineHeight = 0;
        if(fontId == 0) {
            lineHeight = 13;
        } else if(fontId == 2) {
            lineHeight = 15;
        }
        // Text is split only when it is too wide for one line; each code-164 character ends a line
        // and is itself dropped.
        if(getTextWidth(text, fontId) > 132) {
            int code;
            for(int i = 0; i < text.length(); i++) {
                if((code = text.charAt(i) & 0xFF) == 164) {
                    vector.addElement(text.substring(start, i));
                    start = i + 1;
                }
            }
        }
        // The remainder after the last break, or the whole text when no split happened, is always
        // the final line.
        vector.addElement(text.substring(start, text.length()));
        for(int i = 0; i < vector.size(); i++) {
            // Each line is centered on its own and placed lineHeight below the previous one, e.g.
            // at y and y + 13 for two small-font lines.
            drawTextCentered((String)vector.elementAt(i), graphics, y + (i * lineHeight), fontId);
        }
    }

    public static void drawTextRightToLeft(String text, Graphics graphics, int x, int y, int fontId) {
        int offset = 0;

        if(fontId == 2) {
            text = normalizeText(text);
        }

        // Walks from the last character with x as the right edge, subtracting each advance so the
        // text ends at x.
        for(int i = text.length(); i > 0; i--) {
            offset += drawGlyph(graphics, (byte)text.charAt(i - 1), x - offset, y, fontId, false);
        }
    }
}
