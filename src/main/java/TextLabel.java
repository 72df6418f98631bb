/*
 * A single-line, non-selectable text widget: the label is wrapped once, and only its first line is
 * kept and painted.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget {

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static int LINE_HEIGHT = 14;
	private String text;
	public final boolean isSelectable() {
		return false;
	}

	public TextLabel(String label) {
		// Wraps at width 500 and drops any further lines.
		this.text = TextWrapper.wrap(label, font, 500)[0];
	}

	public final void paintItem(Graphics graphics, int itemWidth,
			int itemHeight, int paintX, int paintY) {
		FontRenderer.drawText(text, graphics, paintX, paintY, 0);
	}

	public final void paintAt(Graphics graphics, int y) {
		// Draws one LINE_HEIGHT below y.
		FontRenderer.drawWrappedText(text, graphics, y + LINE_HEIGHT, 0);
	}

	public final int getHeight() {
		return LINE_HEIGHT;
	}
}
