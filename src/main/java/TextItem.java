/*
 * A non-selectable menu row that keeps only the first line TextWrapper returns at width 500, draws
 * it with BitmapFont, and reports lineSpacing as its fixed height.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends MenuRow {
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * MenuScreen2 also scrolls by this amount.
	 */
	public static int lineSpacing = 13;
	private String text;

	public final boolean isSelectable() {
		return false;
	}

	public TextItem(String text) {
		this.text = TextWrapper.wrap(text, font, 500)[0];
	}

	public final void paintArea(Graphics g, int areaWidth, int areaHeight, int x, int y) {
		BitmapFont.drawText(this.text, g, x, y, 0);
	}

	public final void paintRow(Graphics g, int y) {
		BitmapFont.drawWrappedText(this.text, g, y + lineSpacing, 0);
	}

	public final int getRowHeight() {
		return lineSpacing;
	}
}
