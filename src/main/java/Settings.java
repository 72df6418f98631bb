/**
 * Keeps a single int state, starting at 11, which only setState changes. Some targets cause side
 * effects: a slot is selected on the active team, or Engine is switched on or off. Some requests
 * are sent through transition state 21, with the real target kept in pendingState. In state 24
 * every request except 23 is ignored, and 23 always resets the state to 11.
 */
public final class Settings
{
	public static boolean dirty			= false;
	private static int state			= 11;
	public static int remaining			= 0;
	public static int timer				= 0;
	// The state a transition through 21 goes on to.
	public static int pendingState		= 0;

	public static void setState( int _state )
	{
		if( (Settings.state == 24) && (_state != 23) )
		{
			return;
		}

		if( (_state == 23) )
		{
			Settings.state = 11;
			return;
		}

		if( _state == 4 || _state == 11 || _state == 12 )
		{
			// This runs before the gate on state 21, so the slot is selected even when the request
			// is dropped.
			MatchManager.instance.teams[ MatchManager.activeTeam ].selectSlot( MatchManager.instance.teams[ MatchManager.activeTeam ].tempo, 0, MatchManager.instance.pitch );
		}

		if( _state == 19 )
		{
			Engine.setActive( false );
		}

		if ( _state == 18 || _state == 21 || _state == 20 || _state == 3 || _state == 6 || _state == 7 ) 
		{
			Engine.setActive( true );
		}

		// While in 21, requests are dropped until Engine.ticks reaches 25. In mode 4 a request
		// for 15 is kept in pendingState.
		if( Settings.state == 21 )
		{
			if( Engine.ticks < 25 )
			{
				if( (MatchManager.period == 4) && (_state == 15) )
				{
					Settings.pendingState	= _state;
				}

				return;
			}
			else
			{
				// Once the wait has passed, ticks restarts from 0, so the next stay in 21 waits
				// again.
				Engine.ticks = 0;
			}
		}

		if( _state == 21 )
		{
			Engine.getInstance().beginTransition();
		}

		if( (MatchManager.period == 4) && (_state == 4) )
		{
			Settings.pendingState		= 9;
			MatchManager.random.nextInt();
			// Example: in period 4, a request for 4 stores 9 and recurses with 21, which calls
			// beginTransition and switches Engine on.
			Settings.setState( 21 );

			return;
		}

		if( (_state == 11) && (Settings.state == 4) )
		{
			// Going from 4 to 11 also passes through 21, with 11 kept as the pending target.
			Settings.pendingState		= 11;
			MatchManager.random.nextInt();
			Settings.setState( 21 );

			return;
		}

		Settings.state= _state;

		if( _state == 0 )
		{
			// For state 0 the slot is selected using the team's groupIndex, and only after state
			// has been set.
			MatchManager.instance.teams[ MatchManager.activeTeam ].selectSlot( MatchManager.instance.teams[ MatchManager.activeTeam ].tempo, MatchManager.instance.teams[ MatchManager.activeTeam ].groupIndex, MatchManager.instance.pitch );
		}
	}

	public static int getState()
	{
		return state;
	}

	// getState and setState under other names
	public static int getMode()
	{
		return state;
	}

	public static void setMode( int _state )
	{
		setState( _state );
	}

	public static int getSortMode()
	{
		return state;
	}
}
