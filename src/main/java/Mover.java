public final class Mover extends PhysicsObject
{
	public GameObject follow	= null;

	public int moveStyle	= 3;
	public int shotSide	= -1;
	public int originX;
	public int originY;
	public int maxWaterline	= 30;
	/**
	 * Computed from Level.scale once, when the object is built.
	 */
	public int maxRange	= 150 * Level.scale;
	public int launchForce	= 120;
	public int bounceCorrection	= 64;

	/**
	 * Shared by every Mover. reset() or clearMoving() clears it for all of them.
	 */
	public static boolean isMoving = false;


	public static void clearMoving()
	{
		isMoving=false;
	}

	public Mover()
	{
		gravity	= 100;
		setLimits( 640, 640 );
	}

	public final void reset()
	{
		isMoving	= false;

		follow		= null;
		moveStyle	= 3;
		shotSide	= -1;
	}

	public final void halt()
	{
		super.halt();
		moveStyle	= 3;
	}


	public final void move()
	{
		// A false result means the object was placed on the edge and halted, so this tick's
		// movement is skipped.
		if( !clampToScreen() )
		{
			return;
		}

		super.move();

		// Check that our follow target is still valid
		if( moveStyle == 2 && follow != null )
		{
			if( !follow.overlaps( posX + halfWidth, posY + halfHeight, halfWidth + follow.halfWidth, halfHeight + follow.halfHeight ) )
			{
				follow 	= null;
			}
		}

		if( follow != null )
		{
			clampToScreen();
		}
	}

	// Returns false when the object was put back onto the surface and stopped
	private boolean clampToScreen()
	{
        // Acts only while the object overlaps the level horizontally or is heading back toward it.
        if( ((posX + width >= Level.minX) || (dirX > 0)) && ((posX <= Level.maxX) || (dirX < 0)) )
		{
	        if(posY + height < Level.minY)
			{
				if( posX > Level.padLeft && ((posX + width) < Level.padRight) && checkFloor( 130 ) )
				{
	                setPosition( posX, Level.minY - height );
					halt();

					// Mark the movement as blocked.
					return false;
	             }

				 // Leaving the level outside the pads freezes both teams and halts their active
				 // worms, where -1 means no active worm. Movement still continues.
				 Game.world.teams[ 0 ].freeze();
				 Game.world.teams[ 1 ].freeze();

				 if( Game.world.teams[0].activeWorm != -1 )
				 {
					Game.world.teams[ 0 ].worms[ Game.world.teams[0].activeWorm ].halt( );
				 }

				  if( Game.world.teams[1].activeWorm != -1 )
				 {
						Game.world.teams[ 1 ].worms[ Game.world.teams[1].activeWorm ].halt( );
				 }
	        }
	        else if( posY > Level.maxY )
			{
				 if( posX > Level.padLeft && (posX + width) < Level.padRight && checkFloor( 130 ) )
				 {
						 setPosition( posX, Level.maxY - height );
						 halt();

						 // Mark the movement as blocked.
						 return false;
				 }

				Game.world.teams[ 0 ].freeze();
				Game.world.teams[ 1 ].freeze();

				 if( Game.world.teams[0].activeWorm != -1 )
				 {
					Game.world.teams[ 0 ].worms[ Game.world.teams[0].activeWorm ].halt( );
				 }

				  if( Game.world.teams[1].activeWorm != -1 )
				 {
						Game.world.teams[ 1 ].worms[ Game.world.teams[1].activeWorm ].halt( );
				 }
	        }
		}

		return true;
	}


	public final void launch( int _iAngle, int _iPower, int _iGravity  )
	{
		// Reset any launch scaling
		LaunchScale.reset();

		// Stop these in case we are bouncing
		halt();

		gravity		= _iGravity;

		aim( _iAngle, _iPower );

		int waterline;
		// The waterline is half the speed, kept between 7 and 30. For example, speed 100 gives 30
		// and speed 10 gives 7.
		if( (waterline = speed / 2) > maxWaterline )
		{
			waterline = maxWaterline;
		}
		else if( waterline < 7 )
		{
			waterline = 7;
		}
		setWaterline( waterline );

		startMotion();

		setForce( launchForce );
		setBounceCorrection( bounceCorrection );

		move();

		isMoving	= true;
		// Set after the first move(), so that move still runs with moveStyle 3 from halt() and
		// skips the follow check.
		moveStyle	= 2;
	}

	public final void launchAt( int _iAngle, int _iPower, int _iGravity, int _iWaterline )
	{
		// Reset any launch scaling
		LaunchScale.reset();

		// Stop these in case we are bouncing
		halt();

		// Set launch parameters
		gravity		= _iGravity;
		aim( _iAngle, _iPower );
		setWaterline( _iWaterline );

		startMotion();

		setForce( launchForce );
		setBounceCorrection( bounceCorrection );
		
		computeLanding();

		move();

		isMoving	= true;
		moveStyle	= 2;
	}	

	// **
	// Move an item with an immediate heading
	public final void launchDirection( int _iDir, int _iGravity, int _iWaterline )
	{
		// Reset any launch scaling
		LaunchScale.reset();

		// Stop these in case we are bouncing
		halt();

		// Set launch parameters
		gravity		= _iGravity;
		setHeading( _iDir );
		setWaterline( _iWaterline );

		startMotion();

		setForce( launchForce );
		setBounceCorrection( bounceCorrection );
		
		computeLanding();

		move();

		isMoving	= true;
		moveStyle	= 2;
	}

	public final void moveDirection( int _iDirX, int _iDirY )
	{
		// Set launch parameters
		dirX		= _iDirX;
		dirY		= _iDirY;

		setWaterline( 0 );
		
		// Tell the main method that the direction has been set manually
		manualDirection		= true;

		startMotion();

		setForce( launchForce );
		setBounceCorrection( bounceCorrection );
	
		move();

		isMoving	= true;
		moveStyle	= 2;
	}

	public final void computeLanding()
	{
		// Straight-line estimate that ignores gravity. For example, dirX 3 with 10 ticks gives
		// posX + 60.
		landX	= posX + dirX * getTicks() * 2;
		landY	= posY + dirY * getTicks() * 2;
	}



}
