/*
 * Moves this object toward a point offset from Game.world.focus and clamped into the central band
 * of the level. A new target is picked only when cooldown runs out, and the object steps toward it
 * with the inherited moveTowards and move until it is close, then turns to face the focus.
 */
import java.util.Random;

public final class Camera extends GameObject
{
	public int cooldown	= 0;
	public int targetX	= 0;
	public int targetY	= 0;

	public Camera()
	{
		setPosition( (Level.width() / 2), (Level.height() / 2));
	}

	public final void track()
	{
		// In state 18 the camera snaps straight to the offset point and faces the focus on each
		// call, skipping the cooldown and the clamping.
		if( GameState.getState() == 18 )
		{
			setPosition( Game.world.focus.posX - 4000, Game.world.focus.posY - 10000 );
			setDirection( directionTo( Game.world.focus.posX, Game.world.focus.posY ) );
			return;
		}

		if( cooldown == 0 )
		{
			// Get the new target position
			targetX = Game.world.focus.posX - 4000;
			targetY	= Game.world.focus.posY - 10000; 

			// Check that target is on screen and adjust if necissary
			int iOnScreenMaxX		= Level.width() * 90 / 100;
			int iOnScreenMinX	= Level.width() * 10 / 100;
			int iOnScreenMaxY		= Level.height() * 80 / 100;
			int iOnScreenMinY	= Level.height() * 20 / 100;

			if( targetX > iOnScreenMaxX )
			{
				targetX		= iOnScreenMaxX;
			}
			if( targetX < iOnScreenMinX )
			{
				targetX		= iOnScreenMinX;
			}
			if( targetY > iOnScreenMaxY )
			{
				targetY		= iOnScreenMaxY;
			}
			if( targetY < iOnScreenMinY )
			{
				targetY		= iOnScreenMinY;
			}

			// The remainder lies in -7..7, so cooldown becomes 8..15, and a new target is picked
			// after that many calls.
			cooldown = 8 + Math.abs(new Random().nextInt() % 8);
		}

		cooldown--;

		// The camera stops once the scaled squared distance is 2048 or less, which is about 45
		// steps of 64 units.
		if( squaredDistance( posX, posY, targetX, targetY ) > 2048 )
		{
			moveTowards( targetX, targetY );

			move();
		}
		else
		{
			setDirection( directionTo( Game.world.focus.posX, Game.world.focus.posY ) );
			manualDirection	= false;
		}
	}

	// Squared distance in units of 64, avoids a square root
	private static int squaredDistance( int _iOldX, int _iOldY, int _iNewX, int _iNewY )
	{
		// Shifting before squaring keeps the products small: a gap of 640 becomes 10, which
		// squares to 100.
		return ((((_iOldX - _iNewX) >> 6) * ((_iOldX - _iNewX) >> 6)) + (((_iOldY - _iNewY) >> 6) * ((_iOldY - _iNewY) >> 6)));
	}

	public static boolean isFixed()
	{
		return false;
	}

	public static boolean isTracking()
	{
		return true;
	}


}
