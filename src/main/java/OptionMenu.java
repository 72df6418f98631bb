/*
 * Draws a list menu on a 128x128 screen and turns key presses into command callbacks. The
 * constructor fills parallel label and icon vectors. paint draws the background, each visible row
 * with the selected one highlighted, the title, and the OK and back buttons. onKey moves the
 * selection with wraparound, or sends okCommand or backCommand to the listener. onHide stops the
 * music and sets a flag, so the next onShow or key press restarts the theme.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// display menu set and item list
public final class OptionMenu extends Scene {

	public static int[] colors = { 0xff0000ff, 0xffd5deff, 0xffff0000 };

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	// indexed string array
	private Vector labels;

	// indexed images array
	private Vector icons;

	/**
	 * Icons are drawn at the left of each row only when this is 1.
	 */
	public byte iconMode = 0;

	public int selectedIndex; // selected index

	private int iconWidth = 0; // item image width

	private int menuHeight = 46;

	private int baseY = 20; // y of the first item

	private int itemSpacing = 0;

	/**
	 * Initialised from baseY, so rows start at y 20.
	 */
	private int firstItemY = baseY; // coord for first item

	private int frameCount;

	// Command
	private CommandListener listener;

	private Command backCommand;

	private Command okCommand;

	private String title;

	public int scrollOffset=0;

	private boolean headerDrawn;

	private boolean musicRequired;

	public final void setListener(CommandListener listener) {
		this.listener = listener;
	}


	/**
	 * A non-null icons array needs at least as many entries as items.
	 */
	public OptionMenu(final String title, final String[] items, final Image[] icons) {
		backCommand=null;
		frameCount = 0;
		headerDrawn = false;
		musicRequired = false;
		okCommand = new Command(Strings.get(50), Command.SCREEN, 0);
		this.labels = new Vector();
		this.icons = new Vector();
		this.title = new String(title.toUpperCase());
		for (int i = 0; i < items.length; ++i) {
			addItem(items[i], icons != null ? icons[i] : null);
		}
	}

	private void addItem(final String label, final Image image) {
		labels.addElement(label);
		icons.addElement(image);

		if ((image != null) && (image.getWidth() > iconWidth)) {
			iconWidth = image.getWidth();
		}
		itemSpacing = 15;
	}

	public final void removeItem(final int index) {
		labels.removeElementAt(index);
		icons.removeElementAt(index);
	}

	/**
	 * Only BACK commands are kept; once one arrives, paint shows the back button and key -7 sends
	 * it.
	 */
	public final void onCommand(Command c) {
		if(c.getCommandType()==Command.BACK) backCommand=c;
		
	}

	public final void paint(final Graphics g) {
		g.setClip(0, 0, 128, 128);
		drawBackground(g);

		g.setFont(font);

		++frameCount;

		if (!headerDrawn) {
			drawBackground(g);

			for (int i = 0; i < labels.size(); ++i) {
			}

			headerDrawn = true;
		}

		for (int i = 0; i < labels.size(); ++i) {
			int y;
			y = firstItemY + itemSpacing * i;
			// Rows outside the screen are skipped: with spacing 15, row 7 at y 125 is drawn and
			// row 8 at y 140 is not.
			if (y + itemSpacing < 0 || y > 128) {
				continue;
			}
			final String text = (String) (labels.elementAt(i));

			if(i==selectedIndex){
				MenuRow.drawHighlightBar(g, y, true);
			}
			else MenuRow.drawHighlightBar(g, y, false);
			FontRenderer.drawCenteredText(text, g, y+1, 0);
			if (this.iconMode == 1) {
				g.drawImage((Image) (icons.elementAt(i)), 0, y - 5, 0);
			}
		}
		
		FontRenderer.drawCenteredText(this.title, g, 0, 0);
		if(okCommand!=null){
		
			// ok button
			g.setColor(0x117606);
			g.fillRect(0, 116, 20, 12);
			g.setColor(0xffdf00);
			g.drawRect(-1, 116, 21, 12);
			FontRenderer.drawText(Strings.get(45), g, 1, 116, 0);
		
		}
		if(backCommand!=null){
			// back button
			g.setColor(0x117606);
			g.fillRect(86, 116, 42, 12);
			g.setColor(0xffdf00);
			g.drawRect(86, 116, 42, 12);
			String backLabel;
			// Labels wider than 16 pixels are right-aligned against the screen edge; shorter ones
			// start at x 108.
			if(FontRenderer.measureWidth(backLabel=Strings.get(46),0)>16){
			FontRenderer.drawText(backLabel, g, 128-FontRenderer.measureWidth(backLabel,0), 116, 0);}
			else FontRenderer.drawText(Strings.get(46), g, 108, 116, 0);
		}
	}

	public final void onKey(int key, int state) {
		// Only presses, state 0, take effect; every other state is ignored.
		if (state != 0) {
			return;
		}
		if(musicRequired)
			startTheme();
		switch (key) {
		case 50:
		case -1:
			selectedIndex--;
			break;
		case 56:
		case -2:
			selectedIndex++;
			break;
		case -6:
		case -5:
		case 53:
			if (listener != null) {
				listener.commandAction(okCommand, null);
			}
			break;
		case -7:
			if (backCommand == null) {
				return;
			}
			if (this.listener != null) {
				this.listener.commandAction(backCommand, null);
			}
			break;
		default:
			return;
		}

		// Wraps the selection: with three items, -1 becomes 2 and 3 becomes 0.
		if (selectedIndex < 0) {
			selectedIndex = labels.size() - 1;
		} else if (selectedIndex >= labels.size()) {
			selectedIndex = 0;
		}

	}


	/**
	 * Помечает, что при следующем нажатии нужно снова включить музыку
	 */
	private void requestTheme() {
		musicRequired = true;
	}
	
	/**
	 * Сбрасывает флаг и включает фоновую музыку
	 */
	private void startTheme(){
		musicRequired = false;
		Sound.getInstance().playTheme();
	}

	public final void onShow() {
		if(musicRequired) startTheme();
	}
	
	/**
	 * The stopped theme restarts on the next onShow or key press through the flag set by
	 * requestTheme.
	 */
	public final void onHide() {
		Sound.getInstance().stopTrack();
		requestTheme();
	}


	/**
	 * Draws bgImage if present. Otherwise, only when panelImage exists, it paints ten 12-pixel
	 * bands from black at the bottom to lighter at the top (band 9 at y 0 gets RGB 158, 89, 45), a
	 * green header strip and a bottom panel. With neither image nothing is drawn.
	 */
	public static void drawBackground(final Graphics g) {
		if (GameScreen2.bgImage != null) {
			g.drawImage(GameScreen2.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else if (GameScreen2.panelImage != null) {
			final int bandHeight = 12;
			final int iters = 10;
			for (int i = 0; i < iters; ++i) {
				g.setColor(17600 * i / 1000, 9900 * i
						/ 1000, 5000 * i / 1000);
				g.fillRect(0, bandHeight * (iters - i - 1), 128, bandHeight);
			}
			g.setColor(0x2d8a13);
			g.fillRect(0, 0, 128, 14);
			g.setColor(0xede853);
			g.drawLine(0, 13, 128, 13);
			g.setColor(0xede853);
			g.drawLine(0, 100, 128, 100);

			g.setColor(0x117606);
			g.fillRect(0, 101, 128, 28);
			g.drawImage(GameScreen2.panelImage, 24, 128
					- GameScreen2.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
