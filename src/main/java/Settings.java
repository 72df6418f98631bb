/**
 * Static state holder. setState applies side effects and may drop, delay or reroute a request.
 */
public final class Settings
{
	public static boolean dirty			= false;
	private static int state			= 11;
	public static int counter			= 0;
	public static int timer				= 0;

	public static void setState( int _state )
	{
		// In state 24 every request is ignored except 23. A request for 23 always resets to 11
		// with no other effect.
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
			Game.world.teams[ Game.currentTeam ].anchor( Game.world.teams[ Game.currentTeam ].anchorX, 0, Game.world.teams[ Game.currentTeam ].anchorMode );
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
				if( (Game.mode == 4) && (_state == 15) )
				{
					Game.pendingState	= _state;
				}

				return;
			}
			else
			{
				Engine.ticks = 0;
			}
		}

		if( _state == 21 )
		{
			Engine.getInstance().beginTransition();
		}

		// These requests pass through 21 first and store the real target in pendingState.
		if( (Game.mode == 4) && (_state == 4) )
		{
			Game.pendingState			= 9;
			int iRand	= Math.abs(Game.random.nextInt());
			Settings.setState( 21 );

			return;
		}

		if( (_state == 11) && (Settings.state == 4) )
		{
			Game.pendingState			= 11;
			int iRand	= Math.abs(Game.random.nextInt());
			Settings.setState( 21 );

			return;
		}

		Settings.state= _state;

		if( _state == 0 )
		{
			Game.world.teams[ Game.currentTeam ].anchor( Game.world.teams[ Game.currentTeam ].anchorX, Game.world.teams[0].anchorY, Game.world.teams[ Game.currentTeam ].anchorMode );
		}
	}

	public static int getState()
	{
		return state;
	}
}
