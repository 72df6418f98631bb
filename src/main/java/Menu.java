/*
 * Holds MenuRow items with each row's height in itemHeights and their sum in totalHeight, so
 * painting and scrolling can place rows by cumulative height. paint draws the header, then the box
 * and scroll arrows when active, then the rows or a tournament sub-screen, the title and the
 * softkeys, and any dialog last. handleKey feeds digits to the dialog and moves the selection past
 * rows that cannot be selected. It also passes left and right to the selected row and fires
 * commands, then brings the selection into view and clamps scrolling. init sets the layout sizes,
 * which stay zero until it runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A titled list of MenuRows in a bordered box, with softkey labels and an optional popup dialog
 * drawn on top. The selection is tracked both by selected and by each item's highlighted flag.
 */
public final class Menu extends BaseScreen
{
	/**
	 * When false, paint skips the box and arrows and places rows without the scroll window.
	 */
	public boolean active		= false;
	/**
	 * Only consulted when inactive: every row is then drawn with paintRow at 44.
	 */
	public boolean compact	= false;

	private static Font font		= Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
	private int top;
	private int leftOffset;
	private int padding;
	private int rowHeight;
	private int height;
	private int width;
	/**
	 * Spaces 5 or 6 inactive rows evenly: with 6 rows, 110 / 6 = 18, so rows sit at y 24, 42, 60
	 * and so on.
	 */
	private int maxHeight		= 110;

	public TextEntry dialog		= null;
	public Vector items			= new Vector();
	/**
	 * Runs parallel to items, so index i holds the height of row i as read when the row was added.
	 */
	private Vector itemHeights	= new Vector();
	private int totalHeight		= 0;
	/**
	 * Pixel offset of the visible window from the top of the content; handleKey keeps it within
	 * 0..totalHeight-1-rowHeight*13 when scrollable.
	 */
	private int scrollOffset	= 0;
	/**
	 * One press of up or down scrolls by this much when the selected row cannot be selected.
	 */
	private int scrollStep		= TextItem.lineSpacing;

	private CommandListener listener	= null;
	private Command backCommand			= null;
	private Command selectCommand		= null;
	public TournamentScreen subScreen		= null;

	private String title;
	/**
	 * Index into items, kept in step with the row highlight flags by addItem and handleKey.
	 */
	private int selected	= 0;
	/**
	 * Set when the screen is hidden. The next show or key press clears it and restarts the theme.
	 */
	private boolean deferredAction		= false;
    /**
     * Value 2 makes the select keys also call the listener with a null command.
     */
    public int mode		= 0;
	/**
	 * 0 draws the rows, 1 draws the group table and 2 draws the bracket of subScreen, so subScreen
	 * must be set for 1 and 2.
	 */
	public int screen			= 0;

	static
	{
		font.getHeight();
	}

	public Menu( String _title ) 
	{
		// A null title fails here with a NullPointerException.
		title = new String(_title.toUpperCase());
	}

	public final void init()
	{
		active = true;
		top		= 23;
		leftOffset		= 0;
		padding			= 4;
		width			= 124;
		height			= 110;

		// (110 - 8) / 13 = 7 in integer division, so the visible window rowHeight*13 is 91 pixels
		// high.
		rowHeight		= (height - (2 * padding)) / 13;
	}

	/**
	 * Reads the highlight flags rather than selected, and returns 0 when no row is highlighted or
	 * the list is empty.
	 */
	public final int selectedIndex()
	{
		MenuRow item;

		for( int i = 0; i < items.size(); i++ )
		{
			item	= (MenuRow)items.elementAt(i);
			if( item.isHighlighted() )
			{
				return i;
			}
		}

		return 0;
	}

	/**
	 * Before init, height is 0, so any content with positive height counts as scrollable.
	 */
	private boolean isScrollable()
	{
		if( totalHeight > height )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

    public final void addText( String _text )
	{
		addItem( new TextItem(_text) );
	}

	public final MenuRow getItem( int _index )
	{
		return (MenuRow)items.elementAt(_index);
	}

    public final void addItem( MenuRow _item )
	{
		// The first selectable item starts out selected, after any text rows before it
		if( _item.isSelectable() && ((items.size() == 0) || !getItem( selected ).isSelectable()) )
		{
			// The new item gets this index: after two text rows, a first button gets index 2. The
			// size check runs first, so getItem is never called on an empty list.
			selected = items.size();
			_item.setHighlighted( true );
		}

		items.addElement(_item);

		// Each height is read once, when its row is added.
		totalHeight		+= _item.getRowHeight();
		itemHeights.addElement(new Integer(_item.getRowHeight()));
	}

	/**
	 * Fills the box, then draws four one-pixel rectangles, each one pixel further out, so the
	 * frame extends 4 pixels beyond the box.
	 */
	private static void drawBorder( Graphics _g, int _xPos, int _yPos, int _width, int _height )
	{
		_g.setColor( 1144326 );
		_g.fillRect( (_xPos), _yPos, _width, _height );

		_g.setColor( 21760 );
		_g.drawRect( (_xPos-1), _yPos-1, _width+1, _height+1 );

		_g.setColor( 65793 );
		_g.drawRect( (_xPos-2), _yPos-2, _width+3, _height+3 );

		_g.setColor( 15591246 );
		_g.drawRect( (_xPos-3), _yPos-3, _width+5, _height+5 );

		_g.setColor( 11773214 );
		_g.drawRect( (_xPos-4), _yPos-4, _width+7, _height+7 );
	}

	public final void paint(Graphics g) 
	{
		// Used during scroll-loop.
		int iItemTop	= 0;

		g.setFont( font );

		MenuScreen.drawHeader( g );

		int iPanelWidth	= GameScreen2.panelkaImage.getWidth();
		int iPanelHeight	= GameScreen2.panelkaImage.getHeight();

		if( active )
		{
			// Centred horizontally: (132 - 124) / 2 = 4.
			drawBorder( g, (132 - width) / 2, top, width, height );

			if( isScrollable() )
			{
				// The up arrow shows once scrolled off the top. The down arrow hides at the exact
				// bottom offset that handleKey clamps to.
				if( scrollOffset != 0 )
				{
					g.drawImage( GameScreen2.pupImage, 66, top + 2, Graphics.HCENTER | Graphics.TOP );
				}
				if( scrollOffset != totalHeight - 1 - (rowHeight * 13) )
				{
					g.drawImage( GameScreen2.pdownImage, 66, (top - 2) + height - GameScreen2.pdownImage.getHeight(), Graphics.HCENTER | Graphics.TOP );
				}
			}
		}

		if( !active )
		{
			// Without the box, rows start 20 pixels lower.
			iItemTop	= 20;
		}

		MenuRow item;
		if( screen == 0 )
		{

			for( int i = 0; i < items.size(); i++ )
			{
				item	= (MenuRow)items.elementAt(i);

				if( active )
				{
					if( isScrollable() )
					{
						// A row is drawn only if its top falls within the window: with top 23 and
						// padding 4, that is y 27..117.
						if( (iItemTop - scrollOffset + top + padding) >= (top + padding) && 
							(iItemTop - scrollOffset + top + padding) <  (top + padding + (rowHeight * 13)) )
						{
							item.paintArea( g, (width), (rowHeight * 13), leftOffset + ((132 - width) >> 1), iItemTop - scrollOffset + top + padding );
						}
					}
					else
					{
						// Without scrolling, the window is extended by the down arrow's height and
						// rows are lifted by the up arrow's height.
						if( (iItemTop - scrollOffset + top + padding) >= (top + padding) && 
							(iItemTop - scrollOffset + top + padding) <  (top + padding + (rowHeight * 13) + GameScreen2.pdownImage.getHeight()) )
						{
							item.paintArea( g, (width), (rowHeight * 12), leftOffset + ((132 - width) >> 1), iItemTop - scrollOffset + top + padding - GameScreen2.pupImage.getHeight() );
						}

					}
				}
				else
				{
					if( compact )
					{
						item.paintRow( g, 44 );
					}
					else
					{
						// Exactly 5 or 6 rows are spaced by maxHeight; any other count is stacked
						// by the rows' own heights.
						if( (items.size() == 6) || (items.size() == 5) )
						{
							item.paintArea( g, 132, 176, 3, 24 + (i * (maxHeight / items.size()) ) );
						}
						else
						{
							item.paintArea( g, 132, 176, 3, iItemTop - scrollOffset + top + padding );
						}
					}
				}

				// The height is added even for rows that were not drawn, so rows after a hidden
				// one keep their positions.
				iItemTop += ((Integer)itemHeights.elementAt(i)).intValue();
			}
		}
		else if( screen == 1 )
		{
			subScreen.drawGroupTable( g );
		}
		else if( screen == 2 )
		{
			subScreen.drawBracket( g );
		}

		BitmapFont.drawTextCentered( title.toUpperCase(), g, 3, 0 );

		// **
		// Draw LEFT Item (BOTTOM-LEFT)
		if( (selectCommand != null) || (GameController.onTournamentPage) )
		{
			// The second setClip replaces the first, so the left softkey panel is clipped to 36
			// pixels wide.
			g.setClip(0, 176 - iPanelHeight, iPanelWidth/2, iPanelHeight);
			g.setClip(0, 176 - iPanelHeight, (36), iPanelHeight);
			g.drawImage(GameScreen2.panelkaImage, 0, 176 - iPanelHeight, 0);

			BitmapFont.drawText(Strings.get(45), g, (iPanelWidth/4) - (30/2) - (0/2), 176 - iPanelHeight, 0);
		}

		// **
		// Draw RIGHT Item (BOTTOM-RIGHT)
		if( backCommand != null )
		{
			g.setClip( 132 - (iPanelWidth/2), 176 - iPanelHeight, iPanelWidth/2, iPanelHeight);
			// As on the left, only the later clip counts: x 88, 44 pixels wide.
			g.setClip( 88, 176 - iPanelHeight, (44), iPanelHeight);
			g.drawImage(GameScreen2.panelkaImage, 132 - iPanelWidth, 176 - iPanelHeight, 0);

			// 'Check' if string requires bigger box !
			String szTempCommandText	= Strings.get(46);
			// A label wider than a quarter of the panel is right-aligned to the screen edge; a
			// narrower one goes at a fixed offset.
			if( BitmapFont.getTextWidth(szTempCommandText, 0) > (iPanelWidth/(2*2)) )
			{
				BitmapFont.drawText( szTempCommandText, g, (132 - BitmapFont.getTextWidth(szTempCommandText, 0) ), 176 - iPanelHeight, 0 );
			}
			else
			{
				BitmapFont.drawText( Strings.get(46), g, 132 - (iPanelWidth/4) - 4, 176 - iPanelHeight, 0 );
			}
		}

        if( dialog != null )
		{
            // The dialog is refreshed before painting and painted last, so it lies over the
            // softkeys.
            if( dialog.sent == true )
			{
                dialog.tick();
            }

			// The left softkey is drawn again here so it shows with the dialog even without a
			// select command.
			g.setClip(0, 176 - iPanelHeight, iPanelWidth/2, iPanelHeight);
			g.setClip(0, 176 - iPanelHeight, (36), iPanelHeight);
			g.drawImage(GameScreen2.panelkaImage, 0, 176 - iPanelHeight, 0);

			BitmapFont.drawText(Strings.get(45), g, (iPanelWidth/4) - (30/2) - (0/2), 176 - iPanelHeight, 0);

            dialog.draw(g);
        }
	}

	public final void keyReleased(int _keyCode)
	{
	}

	public final void handleKey(int _keyCode, int _eventType) 
	{
		// Only event type 0 is handled. Every other type is ignored.
		if( _eventType != 0 )
		{
			return;
		}

		if( dialog != null )
		{
			// **
			// Case: Number Pressed for Menu
			if( ((_keyCode - 48) < 10) && ((_keyCode - 48) > -1) )
			{
				// Digit keys have codes 48..57, so subtracting 48 gives the digit: code 53 appends
				// 5.
				dialog.appendDigit( _keyCode - 48 );
			}
			else if( _keyCode == -1 )
			{
				// Key -1 also reaches the select command further down, so it both sends the dialog
				// and fires selectCommand.
				dialog.send();
			}
			else if( _keyCode == -61 )
			{
				dialog.backspace();
			}
		}

		if( deferredAction )
		{
			// Any key event of type 0 counts as the first action after the screen is shown again.
			releaseDeferred();
		}

		// With no items, elementAt throws here; the catch below absorbs it, so command handling
		// further down still runs.
		try
		{
			// The selected item
			MenuRow item	= (MenuRow)items.elementAt(selected);

			if( (_keyCode == Canvas.KEY_NUM2) || (_keyCode == -59) )
			{
				// The selection moves only from a row that can be selected; from any other row the
				// key scrolls instead.
				if( item.isSelectable() )
				{
					selected--;

					if( selected < 0 )
					{
						// Moving up from index 0 wraps to the last row.
						selected = items.size() - 1;
					}
					else if( selected >= items.size() )
					{
						selected = 0;
					}
					// Text rows are stepped over, so the selection lands on a selectable row.
					while( !getItem( selected ).isSelectable() )
					{
						// Adding size - 1 before the modulo steps back one place with wrap-around:
						// with 4 rows, index 0 goes to 3. The loop ends because the row just left
						// can be selected.
						selected = (selected + items.size() - 1) % items.size();
					}

					if( selected < 0 || selected > items.size() - 1 )
					{
						;
					}
					else
					{
						MenuRow nextItem	= (MenuRow)items.elementAt( selected );

						if( nextItem.isSelectable() )
						{
							nextItem.setHighlighted( true );
							item.setHighlighted( false );
						}
					}
				}
				else
				{
					if( isScrollable() )
					{
						// Not clamped here; the range checks at the end of this method clamp it.
						scrollOffset -= scrollStep;
					}
				}
			}
			else if( (_keyCode == Canvas.KEY_NUM8) || (_keyCode == -60) )
			{
				if( item.isSelectable() )
				{
					selected++;

					if( selected < 0 )
					{
						selected = items.size() - 1;
					}
					else if( selected >= items.size() )
					{
						selected = 0;
					}
					// Text rows are stepped over, so the selection lands on a selectable row.
					while( !getItem( selected ).isSelectable() )
					{
						selected = (selected + 1) % items.size();
					}

					if( selected < 0 || selected > items.size() - 1 )
					{
						;
					}
					else
					{
						MenuRow nextItem	= (MenuRow)items.elementAt( selected );

						if( nextItem.isSelectable() )
						{
							nextItem.setHighlighted( true );
							item.setHighlighted( false );
						}
					}
				}
				else
				{
					if( isScrollable() )
					{
						scrollOffset += scrollStep;
					}
				}
			}
			else if( ((_keyCode == -26) || (_keyCode == Canvas.KEY_NUM5)) && (listener != null) && (mode == 2) )
			{
				// In mode 2 the same press can reach the listener twice: here with a null command,
				// and below with selectCommand.
				listener.commandAction( null, null );
			}

			if( dialog == null )
			{
				// Left and right go to the selected item only when no dialog is open.
				if( (_keyCode == -62) || (_keyCode == Canvas.KEY_NUM6) )
				{
					// Right is sent to the row as 4 and left as 3.
					item.handleKey( 4 );
				}
				else if( (_keyCode == -61) || (_keyCode == Canvas.KEY_NUM4) )
				{
					item.handleKey( 3 );
				}
			}
		}
		catch( Exception _e )
		{
			System.out.println("8+" + _e);
			_e.printStackTrace();
		}

		// Keys -1, -26 and 5 fire selectCommand, but only when both it and a listener are set.
		if( (_keyCode == -1) || (_keyCode == -26) || (_keyCode == Canvas.KEY_NUM5) )
		{
			if( listener != null )
			{
				if( selectCommand != null )
				{
					listener.commandAction( selectCommand, null );
				}
			}
		}
		else if( (_keyCode == -4) )
		{
			if( backCommand != null )
			{
				if( listener != null )
				{
					if( backCommand != null )
					{
						listener.commandAction( backCommand, null );
					}
				}
			}
		}

		// A selected row that left the visible window scrolls back into it.
		if( isScrollable() && getItem( selected ).isSelectable() )
		{
			int iSelectedTop	= 0;
			for( int i = 0; i < selected; i++ )
			{
				// The top of the selected row is the sum of the heights before it: with heights 7,
				// 7 and 14, row 2 starts at 14.
				iSelectedTop += ((Integer)itemHeights.elementAt(i)).intValue();
			}
			if( iSelectedTop < scrollOffset )
			{
				scrollOffset = iSelectedTop;
			}
			else if( iSelectedTop + getItem( selected ).getRowHeight() > scrollOffset + (rowHeight * 13) )
			{
				// Aligns the row's bottom with the window's bottom: a row at 100 of height 7 gives
				// 107 - 91 = 16.
				scrollOffset = iSelectedTop + getItem( selected ).getRowHeight() - (rowHeight * 13);
			}
		}

		if( isScrollable() )
		{
			if( scrollOffset < 0 )
			{
				scrollOffset = 0;
			}
			else if( scrollOffset >= totalHeight - (rowHeight * 13) )
			{
				// With totalHeight 150 and a window of 91, the offset is capped at 58.
				scrollOffset = totalHeight - 1 - (rowHeight * 13);
			}
		}

		// A final wrap keeps selected within the list after every key.
		if(selected < 0)
		{
			selected = items.size() - 1;
		}
		else
		{
			if(selected >= items.size())
			{
				selected = 0;
			}
		}
	}

	public final void setListener(CommandListener _listener)
	{
		listener = _listener;
	}

	public final void setCommand(Command _command)
	{
		// Type 2 is Command.BACK and becomes backCommand, fired by key -4 and drawn on the right
		// softkey. Any other type becomes the select command.
		if( _command.getCommandType() == 2)
		{
			this.backCommand		= _command;
		}
		else
		{
			this.selectCommand		= _command;
		}
	}

	private void armDeferred()
	{
		deferredAction		= true;
	}

	/**
	 * Besides clearing the flag, this restarts the theme through SoundPlayer.
	 */
	private void releaseDeferred()
	{
		deferredAction		= false;
		SoundPlayer.getInstance().playTheme();
	}

	public final void showNotify()
	{
		if( deferredAction )
		{
			releaseDeferred();
		}
	}

	public final void hideNotify()
	{
		// Hiding only arms the flag; the theme restarts on the next show or key press.
		armDeferred();
	}


}
