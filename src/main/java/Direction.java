/**
 * Sorts the direction from one sprite's centre to another's into one of eight sectors, 0 to 7.
 * update stores that sector, the next sector (wrapping 7 to 0) and their distance. directionOf
 * fills static centre fields that its helper tests then read.
 */
public final class Direction
{
	public int direction; // direction from the first to the second actor
	public int next; // the following direction
	public int distance; // distance between the actors

	private static int aX, aY, bX, bY;

	public final void update(MovingSprite a, MovingSprite b)
	{
		direction = directionOf(a, b);

		next = direction + 1;
		if(next > 7) next = 0;
		distance = BattleScreen.distanceBetween(a, b);
	}

	public static int directionOf(MovingSprite a, MovingSprite b)
	{
		aX = a.posX + a.offsetX;
		bX = b.posX + b.offsetX;

		bY = b.posY + b.offsetY;
		aY = a.posY + a.offsetY;

		// When a is right of or level with b, sectors 0 to 3 are chosen, otherwise 4 to 7. The
		// steep tests pick the sector nearer vertical, so a at (10,0) and b at (12,5) gives 7.
		if(aX >= bX)
		{
			if(isUpRight())
			{
				if(isBelowSteep())
					return 0;
				return 1;
			}
			else
			{
				if(isAboveSteep())
					return 3;
				return 2;
			}
		}
		else
		if(isUpLeft())
		{
			if(isBelowSteep())
				return 7;
			return 6;
		}
		else
		{
			if(isAboveSteep())
				return 4;
			return 5;
		}
	}

	// same as directionOf
	public static int between(MovingSprite a, MovingSprite b)
	{
		return directionOf(a, b);
	}

	private static boolean isUpRight()
	{
		if(aX >= bX && aY <= bY)
			return true;
		return false;
	}

	private static boolean isUpLeft()
	{
		if(aX <= bX && aY <= bY)
			return true;
		return false;
	}

	private static boolean isBelowSteep()
	{
		if(bY - aY >= Math.abs(bX - aX))
			return true;
		return false;
	}

	private static boolean isAboveSteep()
	{
		if(aY - bY >= Math.abs(bX - aX))
			return true;
		return false;
	}
}
