/*
 * Keeps a list of MenuRow items and paints them either in a framed, scrollable popup (after
 * show()) or straight onto the screen, with soft-key labels and an optional TextEntry dialog on
 * top. addItem records each row's height in itemHeights and totalHeight; paint uses these to place
 * rows, and handleKey uses them to scroll the selected row into view. handleKey moves the
 * highlight past text rows, passes left and right to the current row, and reports soft-key presses
 * to the CommandListener with the Commands given to setCommand. When state is 1 or 2, subScreen
 * draws the body instead of the rows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 extends BaseScreen {
	/**
	 * Set by show(); while false, paint skips the frame and arrows and lays rows out from y 20 or
	 * in the compact and five- or six-row layouts.
	 */
	public boolean open = false;
	public boolean compact = false;
	private static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private int top;
	private int left;
	private int padding;
	/**
	 * Derived in show() as (110 - 2 * 4) / 13 = 7. It is also the item count above which the list
	 * scrolls, and rowHeight * 13 = 91 is the visible window in pixels. Before show() it is 0, so
	 * any non-empty list counts as scrollable.
	 */
	private int rowHeight;
	private int height;
	private int width;
	/**
	 * Vertical span the rows share when the closed menu holds five or six items.
	 */
	private int listHeight = 110;
	public TextEntry dialog = null;
	public Vector items = new Vector();
	/**
	 * Runs parallel to items with one Integer height per row, summed by paint for row tops and by
	 * handleKey for the selected row's top.
	 */
	private Vector itemHeights = new Vector();
	private int totalHeight = 0;
	/**
	 * Pixel amount the list is scrolled; handleKey keeps it between 0 and totalHeight - 1 - 91
	 * while the list is scrollable.
	 */
	private int scrollOffset = 0;
	private int scrollStep = TextItem.lineSpacing;
	private CommandListener listener = null;
	private Command backCommand = null;
	private Command selectCommand = null;
	public TournamentScreen subScreen = null;
	private String title;
	/**
	 * Index handleKey moves; it can differ from the row selectedIndex finds by its highlight flag.
	 */
	private int selected = 0;
	/**
	 * Armed by onHide and released by onShow or the next key press; each release restarts the
	 * theme.
	 */
	private boolean deferredAction = false;
	/**
	 * Only mode 2 makes the select keys also call the listener with a null command and
	 * displayable.
	 */
	public int mode = 0;
	/**
	 * 0 paints the rows, 1 the subScreen group table, 2 the subScreen bracket.
	 */
	public int state = 0;

	static {
		menuFont.getHeight();
	}

	public MenuScreen2(String title) {
		this.title = new String(BitmapFont.normalizeText(title));
	}

	/**
	 * Fixes the popup geometry: a 124 by 110 frame at y 23, centred in a 132-pixel width at x 4.
	 */
	public final void show() {
		this.open = true;
		this.top = 23;
		this.left = 0;
		this.padding = 4;
		this.width = 124;
		this.height = 110;
		this.rowHeight = (this.height - this.padding * 2) / 13;
	}

	/**
	 * Returns 0 when no row is highlighted, which includes an empty list.
	 */
	public final int selectedIndex() {
		for (int index = 0; index < this.items.size(); ++index) {
			if (((MenuRow) this.items.elementAt(index)).isHighlighted()) {
				return index;
			}
		}

		return 0;
	}

	private boolean isScrollable() {
		return this.items.size() > this.rowHeight;
	}

	public final void addText(String text) {
		this.addItem(new TextItem(text));
	}

	public final MenuRow getItem(int index) {
		return (MenuRow) this.items.elementAt(index);
	}

	public final void addItem(MenuRow item) {
		// The first selectable item starts highlighted, after any text rows before it.
		if (item.isSelectable() && (this.items.size() == 0 || !this.getItem(this.selected).isSelectable())) {
			// Example: with a text row followed by two selectable rows, the second finds row 0
			// unselectable and takes selected = 1; the third sees row 1 selectable and stays
			// unhighlighted.
			this.selected = this.items.size();
			item.setHighlighted(true);
		}

		this.items.addElement(item);
		this.totalHeight += item.getRowHeight();
		this.itemHeights.addElement(new Integer(item.getRowHeight()));
	}

	/**
	 * Fills the body, then draws four outlines, each one pixel further out and two pixels larger
	 * than the one inside it.
	 */
	private static void drawFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(1144326);
		g.fillRect(x, y, w, h);
		g.setColor(21760);
		g.drawRect(x - 1, y - 1, w + 1, h + 1);
		g.setColor(65793);
		g.drawRect(x - 2, y - 2, w + 3, h + 3);
		g.setColor(15591246);
		g.drawRect(x - 3, y - 3, w + 5, h + 5);
		g.setColor(11773214);
		g.drawRect(x - 4, y - 4, w + 7, h + 7);
	}

	public final void paint(Graphics g) {
		int rowY = 0;
		g.setFont(menuFont);
		MenuScreen.drawHeader(g);
		if (this.open) {
			drawFrame(g, (132 - this.width) / 2, this.top, this.width, this.height);
			if (this.isScrollable()) {
				// The up arrow shows once the list is scrolled; the down arrow shows until
				// scrollOffset reaches the largest value handleKey allows.
				if (this.scrollOffset != 0) {
					g.drawImage(GameScreen2.pupImage, 66, this.top + 2, Graphics.HCENTER | Graphics.TOP);
				}

				if (this.scrollOffset != this.totalHeight - 1 - this.rowHeight * 13) {
					g.drawImage(GameScreen2.pdownImage, 66,
							this.top - 2 + this.height - GameScreen2.pdownImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
				}
			}
		}

		if (!this.open) {
			rowY = 20;
		}

		// rowY is each row's running top from the cached heights, before scrollOffset is
		// subtracted.
		if (this.state == 0) {
			for (int index = 0; index < this.items.size(); ++index) {
				MenuRow row = (MenuRow) this.items.elementAt(index);
				if (this.open) {
					if (!this.isScrollable()) {
						// With few rows the window is stretched by the down-arrow height, and rows
						// are drawn shifted up by the up-arrow height.
						if (rowY - this.scrollOffset + this.top + this.padding >= this.top + this.padding
								&& rowY - this.scrollOffset + this.top + this.padding < this.top + this.padding
										+ this.rowHeight * 13 + GameScreen2.pdownImage.getHeight()) {
							row.paintArea(g, this.width, this.rowHeight * 12,
									this.left + (132 - this.width >> 1),
									rowY - this.scrollOffset + this.top + this.padding - GameScreen2.pupImage.getHeight());
						}
					} else if (rowY - this.scrollOffset + this.top + this.padding >= this.top + this.padding
							&& rowY - this.scrollOffset + this.top + this.padding < this.top + this.padding
									+ this.rowHeight * 13) {
						// Scrollable lists draw only rows whose shifted top falls inside the
						// 91-pixel window.
						row.paintArea(g, this.width, this.rowHeight * 13,
								this.left + (132 - this.width >> 1),
								rowY - this.scrollOffset + this.top + this.padding);
					}
				} else if (this.compact) {
					row.paintRow(g, 44);
				} else if (this.items.size() == 6 || this.items.size() == 5) {
					// Example: six rows give 110 / 6 = 18, so row i starts at y 24 + 18 * i.
					row.paintArea(g, 132, 176, 3, 24 + index * (this.listHeight / this.items.size()));
				} else {
					row.paintArea(g, 132, 176, 3, rowY - this.scrollOffset + this.top + this.padding);
				}

				rowY += ((Integer) this.itemHeights.elementAt(index)).intValue();
			}
		} else if (this.state == 1) {
			this.subScreen.drawGroupTable(g);
		} else if (this.state == 2) {
			this.subScreen.drawBracket(g);
		}

		BitmapFont.drawTextCentered(BitmapFont.normalizeText(this.title), g, 3, 0);
		// Left soft-key label, shown when a select command exists or the tournament page is
		// active.
		if (this.selectCommand != null || GameController.onTournamentPage) {
			g.setClip(0, 164, 36, 12);
			g.setColor(1144326);
			g.fillRect(0, 164, 20, 12);
			g.setColor(16768768);
			g.drawRect(-1, 164, 21, 12);
			BitmapFont.drawText(Strings.get(45), g, 1, 164, 0);
		}

		if (this.backCommand != null) {
			g.setClip(88, 164, 44, 12);
			g.setColor(1144326);
			g.fillRect(90, 164, 42, 12);
			g.setColor(16768768);
			g.drawRect(90, 164, 42, 12);
			String label = Strings.get(46);
			// A label wider than 16 pixels is right-aligned against x 132; a shorter one starts at
			// x 112.
			if (BitmapFont.getTextWidth(label, 0) > 16) {
				BitmapFont.drawText(label, g, 132 - BitmapFont.getTextWidth(label, 0), 164, 0);
			} else {
				BitmapFont.drawText(Strings.get(46), g, 112, 164, 0);
			}
		}

		if (this.dialog != null) {
			// A sent entry advances once per paint.
			if (this.dialog.sent) {
				this.dialog.tick();
			}

			g.setClip(0, 164, 36, 12);
			g.setColor(1144326);
			g.fillRect(0, 164, 20, 12);
			g.setColor(16768768);
			g.drawRect(-1, 164, 21, 12);
			BitmapFont.drawText(Strings.get(45), g, 1, 164, 0);
			this.dialog.draw(g);
		}

	}

	public final void postRelease(int event) {
	}

	public final void handleKey(int key, int type) {
		// Events of any other type are ignored.
		if (type == 0) {
			if (this.dialog != null) {
				// key - '0' falling in 0..9 picks out the digit keys.
				if (key - '0' < 10 && key - '0' > -1) {
					this.dialog.appendDigit(key - '0');
				} else if (key == -1) {
					this.dialog.send();
				} else if (key == -61) {
					this.dialog.backspace();
				}
			}

			if (this.deferredAction) {
				this.releaseDeferred();
			}

			// On an empty list elementAt throws here; the catch logs it and the soft-key handling
			// after it still runs.
			try {
				MenuRow current = (MenuRow) this.items.elementAt(this.selected);
				// -59/'2' moves up, -60/'8' moves down
				if (key != -59 && key != '2') {
					if (key != -60 && key != '8') {
						// In mode 2 this notifies the listener with nulls, and the same key also
						// fires selectCommand below.
						if ((key == -26 || key == '5') && this.listener != null && this.mode == 2) {
							this.listener.commandAction(null, null);
						}
					} else if (current.isSelectable()) {
						// Moving from a selectable row proves one exists, so the skip loop below
						// always ends.
						++this.selected;
						if (this.selected < 0) {
							this.selected = this.items.size() - 1;
						} else if (this.selected >= this.items.size()) {
							this.selected = 0;
						}
						// Text rows are stepped over, so the selection lands on a selectable row.
						while (!this.getItem(this.selected).isSelectable()) {
							this.selected = (this.selected + 1) % this.items.size();
						}

						if (this.selected <= this.items.size() - 1) {
							MenuRow next = (MenuRow) this.items.elementAt(this.selected);
							if (next.isSelectable()) {
								next.setHighlighted(true);
								current.setHighlighted(false);
							}
						}
					} else if (this.isScrollable()) {
						// When the current row is not selectable, down scrolls by one text line
						// instead.
						this.scrollOffset += this.scrollStep;
					}
				} else if (current.isSelectable()) {
					--this.selected;
					if (this.selected < 0) {
						this.selected = this.items.size() - 1;
					} else if (this.selected >= this.items.size()) {
						this.selected = 0;
					}
					// Text rows are stepped over, so the selection lands on a selectable row.
					while (!this.getItem(this.selected).isSelectable()) {
						this.selected = (this.selected + this.items.size() - 1) % this.items.size();
					}

					if (this.selected >= 0) {
						MenuRow next = (MenuRow) this.items.elementAt(this.selected);
						if (next.isSelectable()) {
							next.setHighlighted(true);
							current.setHighlighted(false);
						}
					}
				} else if (this.isScrollable()) {
					this.scrollOffset -= this.scrollStep;
				}

				if (this.dialog == null) {
					// Left and right reach the row as 3 and 4; -61 is the dialog's backspace, so
					// it reaches the row only when no dialog is open.
					if (key == -61 || key == '4') {
						current.handleKey(3);
					} else if (key == -62 || key == '6') {
						current.handleKey(4);
					}
				}
			} catch (Exception e) {
				System.out.println("8+" + e);
				e.printStackTrace();
			}

			// -26, -1 and '5' fire selectCommand and -4 fires backCommand; -1 is also the dialog's
			// send key, so one press does both.
			if (key != -26 && key != -1 && key != '5') {
				if (key == -4 && this.backCommand != null && this.listener != null && this.backCommand != null) {
					this.listener.commandAction(this.backCommand, null);
				}
			} else if (this.listener != null && this.selectCommand != null) {
				this.listener.commandAction(this.selectCommand, null);
			}

			// A selected row that left the visible window scrolls back into it.
			if (this.isScrollable() && this.getItem(this.selected).isSelectable()) {
				// Example with ten 13-pixel rows: selecting row 8 gives selectedTop 104; at offset
				// 0 its bottom, 117, passes 91, so scrollOffset becomes 26.
				int selectedTop = 0;
				for (int i = 0; i < this.selected; i++) {
					selectedTop += ((Integer) this.itemHeights.elementAt(i)).intValue();
				}
				if (selectedTop < this.scrollOffset) {
					this.scrollOffset = selectedTop;
				} else if (selectedTop + this.getItem(this.selected).getRowHeight() > this.scrollOffset + this.rowHeight * 13) {
					this.scrollOffset = selectedTop + this.getItem(this.selected).getRowHeight() - this.rowHeight * 13;
				}
			}

			// With totalHeight 130 the largest offset is 130 - 1 - 91 = 38; any offset of 39 or
			// more is pulled back to it.
			if (this.isScrollable()) {
				if (this.scrollOffset < 0) {
					this.scrollOffset = 0;
				} else if (this.scrollOffset >= this.totalHeight - this.rowHeight * 13) {
					this.scrollOffset = this.totalHeight - 1 - this.rowHeight * 13;
				}
			}

			// Last guard keeping selected in range; an empty list leaves it at 0.
			if (this.selected < 0) {
				this.selected = this.items.size() - 1;
			} else if (this.selected >= this.items.size()) {
				this.selected = 0;
			}

		}
	}

	public final void setListener(CommandListener listener) {
		this.listener = listener;
	}

	public final void setCommand(Command command) {
		// Type 2 is Command.BACK. It goes to backCommand, which is drawn at the right and fired by
		// -4; other commands fire on -26, -1 or '5'.
		if (command.getCommandType() == 2) {
			this.backCommand = command;
		} else {
			this.selectCommand = command;
		}

	}

	private void armDeferred() {
		this.deferredAction = true;
	}

	private void releaseDeferred() {
		this.deferredAction = false;
		SoundPlayer.getInstance().playTheme();
	}

	public final void onShow() {
		if (this.deferredAction) {
			this.releaseDeferred();
		}

	}

	/**
	 * Hiding arms the flag so the theme restarts when the screen is shown again or on the next key
	 * press.
	 */
	public final void onHide() {
		this.armDeferred();
	}
}
