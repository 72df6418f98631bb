/*
 * Shows a vertical menu of labels with one highlighted row, soft-key panels and a title, and turns
 * key presses into selection changes or command calls on the listener. showCelebration swaps the
 * menu for an image and text for four seconds, after which paint returns to the menu and plays the
 * theme. deferMusic sets a flag that the next key press or resumeMusic honours by starting the
 * theme on a separate thread.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceScreen extends BaseScreen {
	public static int[] colors = {0xFF0000FF, 0xFFD5DEFF, 0xFFFF0000 };

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private String title;

	public byte iconMode = 0;

	private Vector images = new Vector();
	private Vector items = new Vector();

	public int selected;

	private int iconWidth = 0;
	private int iconOffset = 46;
	private int fixedOffset = 23;
	private int itemHeight = 0;
	private int firstItemY = fixedOffset;

	private CommandListener listener;

	/**
	 * icons may be null; otherwise it needs at least as many entries as labels.
	 */
	public ChoiceScreen(String title, String[] labels, Image[] icons) {
		this.title = new String(title.toUpperCase());
		for(int i = 0; i < labels.length; ++i)
			addItem(labels[i], icons != null ? icons[i] : null);
	}

	public void setListener(CommandListener listener) {
		this.listener = listener;
	}

	private void addItem(String label, Image image) {
		items.addElement(label);
		images.addElement(image);

		// iconWidth keeps the widest icon seen; every item uses a fixed height of 18.
		if(image != null && image.getWidth() > iconWidth)
			iconWidth = image.getWidth();

		itemHeight = 18;
	}

	public void removeItem(int index) {
		items.removeElementAt(index);
		images.removeElementAt(index);
	}

	private int frame;
	private boolean drawn = false;

	public int state = 0;
	private long startTime;
	private String text;
	private Image image;

	public void showCelebration() {
		image = ResourceUtil.loadImage("/Celebration.png");
		text = Strings.get(13);

		SoundManager.getInstance().playCheers();

		startTime = System.currentTimeMillis();

		state = 2;
	}

	public void paint(Graphics g)
	{
		g.setClip(0, 0, 132, 176);
		if(state == 2)
		{
			// After 4000 ms the celebration image and text are released and the theme starts, and
			// this frame draws nothing more.
			if(startTime + 4000 < System.currentTimeMillis())
			{
				image = null;
				text = null;
				System.gc();
				state = 1;
				SoundManager.getInstance().playTheme();
				return;
			}

			g.drawImage(image, 0, 0, 0);
			Engine.drawText(g, text, g.getClipWidth(), g.getClipHeight(), true);
			return;
		}

		drawBackground(g);

		g.setFont(font);

		frame ++;

		int panelWidth = GameScreen2.panelkaImage.getWidth();
		int panelHeight = GameScreen2.panelkaImage.getHeight();

		if(!drawn)
		{
			drawBackground(g);

			for(int t = 0; t < items.size(); ++t) {}

			drawn = true;
		}

		int y = -5;
		for(int t = 0; t < items.size(); ++t)
		{
			// Rows start at 23 and are 18 apart, so row 2 sits at 59. Rows wholly outside 0 to 176
			// are skipped.
			y = firstItemY + t * itemHeight;
			if(y + itemHeight < 0 || y > 176)
				continue;

			String label = (String)items.elementAt(t);
			if(t == selected)
				MenuRow.drawHighlightBar(g, y, true);
			else
				MenuRow.drawHighlightBar(g, y, false);

			int labelWidth = BitmapFont.getTextWidth(label, 0);
			// Labels are centred in the width right of a 25 pixel margin, so a 40 pixel label
			// starts at 25 + 33 = 58.
			int labelX = 25 + (132 - labelWidth - 25) / 2;

			BitmapFont.drawText(label, g, labelX, y + 2, 0);

			if(iconMode == 1)
				g.drawImage((Image)images.elementAt(t), 0, y - 5, 0);
		}

		BitmapFont.drawTextCentered(title, g, 3, 0);

		if(commandLeft != null){
			// The panel image is clipped to its left 36 pixels, where the left soft-key label is
			// drawn.
			g.setClip(0, 176 - panelHeight, panelWidth / 2, panelHeight);
			g.setClip(0, 176 - panelHeight, 36, panelHeight);
			g.drawImage(GameScreen2.panelkaImage, 0, 176 - panelHeight, 0);

			BitmapFont.drawText(Strings.get(45), g, panelWidth / 4 - 15, 176 - panelHeight, 0);
		}

		if(commandRight != null)
		{
			g.setClip(132 - panelWidth / 2, 176 - panelHeight, panelWidth / 2, panelHeight);
			g.setClip(132 - 132 / 3, 176 - panelHeight, 132 / 3, panelHeight);
			g.drawImage(GameScreen2.panelkaImage, 132 - panelWidth, 176 - panelHeight, 0);

			String backLabel = Strings.get(46);
			// A label wider than a quarter of the panel is right-aligned to the screen edge. A
			// shorter one starts a quarter panel plus 4 pixels in from the right.
			if(BitmapFont.getTextWidth(backLabel, 0) > panelWidth / 4)
				BitmapFont.drawText(backLabel, g, 132 - BitmapFont.getTextWidth(backLabel, 0), 176 - panelHeight, 0);
			else
				BitmapFont.drawText(Strings.get(46), g, 132 - panelWidth / 4 - 4, 176 - panelHeight, 0);
		}
	}


	private Command commandLeft = new Command(Strings.get(50), Command.SCREEN, 0), commandRight = null;
	public void setCancelCommand(Command command) {
		if(command.getCommandType() == Command.BACK)
			commandRight = command;
	}

	private boolean musicRequired = false;
	public void handleKey(int keyCode, int keyType)
	{
		// Only key type 0 is acted on, and any deferred theme starts on the first such press.
		if(keyType != 0) return;

		if(musicRequired)
			startTheme();

		if(keyCode == -59 || keyCode == 50)
			--selected;
		else
		if(keyCode == -60 || keyCode == 56)
			++selected;
		else
		// Center key
		if(keyCode == -26 || keyCode == -1 || keyCode == 53)
		{
			if(listener != null)
				listener.commandAction(commandLeft, null);
		}
		else
		{
			// Keys matching no case, and the right key when no cancel command is set, return
			// before the wrap-around below.
			if(keyCode != -4 || commandRight == null)
				return;

			if(listener != null)
				listener.commandAction(commandRight, null);
		}

		// selected wraps at both ends, so moving up from row 0 selects the last row.
		if(selected < 0)
			selected = items.size() - 1;
		else
		if(selected >= items.size())
			selected = 0;
	}

	private void requestTheme(){
		musicRequired = true;
	}

	private void startTheme() {
		musicRequired = false;
		// Playback starts on its own thread, so the caller does not wait for the player.
		new Thread() {
			public void run() {
				SoundManager.getInstance().playTheme();
			}
		}.start();
	}

	public void resumeMusic()
	{
		if(musicRequired)
			startTheme();
	}

	public void deferMusic()
	{
		requestTheme();
	}

	static
	{
		font.getHeight();
	}

	public static void drawBackground(Graphics g) {
		if(GameScreen2.bgImage != null) {
			g.drawImage(GameScreen2.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			return;
		}

		if(GameScreen2.panelImage != null) {
			// Without a background image, ten 17 pixel bands are filled from the bottom up in
			// colours scaled by c / 1000. They run from black at y 153 to (158, 89, 45) at y 0,
			// and a top bar and a bottom strip are then drawn over them.
			for(int c = 0; c < 10; ++c) {
				g.setColor(0x44C0 * c / 1000, 0x26AC * c / 1000, 0x1388 * c / 1000);
				g.fillRect(0, 17 * (10 - c - 1), 132, 17);
			}

			g.setColor(0x2D8A13);
			g.fillRect(0, 0, 132, 17);

			g.setColor(0xEDE853);
			g.drawLine(0, 15, 132, 15);

			g.setColor(0xB5A923);
			g.drawLine(0, 16, 132, 16);

			g.setColor(0xEDE853);
			g.drawLine(0, 17, 132, 17);

			g.setColor(0xEDE853);
			g.drawLine(0, 148, 132, 148);
			g.setColor(0x117606);
			g.fillRect(0, 149, 132, 28);

			g.drawImage(GameScreen2.panelImage, 32, 176 - GameScreen2.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
