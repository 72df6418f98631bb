/**
 * Extends Body with targets, timed actions and a list of candidate sprites. addToPath keeps up to
 * 10 candidates in ascending Scoring.score order, skipping any with state 3; addToPathByCost does
 * the same unless GameInput.getState() is not 1, then orders them by descending pitch sample cost
 * with ties broken by ascending score. steerTo places and stops the sprite while GameInput.timer
 * is positive, then defers to Body and highlights it when dirty. startShot and startRun set
 * actionTimer to 7 or 10, and startRun doubles speed until resetState. findBestDirection picks the
 * direction with the lowest pitch count within allowDeviation, wrapped into 0 to 7.
 */
public class Sprite extends Body {

	public boolean highlighted=false;
	public int state = 1;
	public int type = 1;
	public MoveEvaluator viewport;
	public MoveEvaluator pitch;
	// kept sorted by score
	public Sprite[] candidates;
	public int count = 0;
	public int cursor = 0;
	public int idleDirection ;
	public int unitIndex ;

	public int homeX ;
	public int homeY ;

	public int startX ;
	public int startY ;

	public int anchorX;
	public int anchorY;
	// Sprite index
	public int index;
	// Action process
	public int actionTimer=0;
	// Ending point for actions
	public int endX ;
	public int endY ;
	public int size; // Size for visual 
	public int scale;
	public int cooldown = 0;
	public int flags=0;

	public Sprite() {
		initialize();
	}

	public final void setSize(final int size) {
		this.size = size;
		speed = this.size;
		scale = (this.size * 128)
		/ 128;
	}

	private void initialize() {
		setSize(84 * ScreenLayout.unitSize);
		candidates = new Sprite[11];
		pitch = new MoveEvaluator((1000 * ScreenLayout.baseWidth) >> 7,
				(1000 * ScreenLayout.baseHeight) >> 7);

		setFieldBounds(2176, 2816);
	}


	public final void resetState() {
		speed = size;
		// Drops all candidates and restores speed, which startRun doubles.
		candidates = new Sprite[11];
		highlighted = false;
		count = 0;
		cursor = 0;
	}

	// Get focused sprite
	public final int getCursor() {
		return count != 0 ? cursor : -1;
	}

	public final boolean isPathEmpty() {
		return count == 0;
	}

	public final void addToPath(final Sprite s) {
		if (count < candidates.length - 1) {
			if (s.state == 3) {
				return;
			}
			candidates[count] = s;
			insertByDistance();
			++count;
		}
	}

	// Set point to candidates
	public final void addToPathByCost(final Sprite s) {
		if (count < candidates.length - 1) {
			if (s.state == 3) {
				return;
			}
			candidates[count] = s;
			if (GameInput.getState() == 1) {
				insertByDistance();
			} else {
				insertByCost();
			}
			++count;
		}
	}

	private void insertByCost() {
		final Sprite sp;
		final int cost = Scoring
		.score(sp = candidates[count], this);
		int i;
		for (i = count - 1; i >= 0
		&& (candidates[i].pitch.getSampleCost(0) < sp.pitch
		.getSampleCost(0) || (candidates[i].pitch
		.getSampleCost(0) == sp.pitch
		.getSampleCost(0) && Scoring
		.score(candidates[i],
		this) > cost)); i--) {
			candidates[i + 1] = candidates[i];
		}
		candidates[i + 1] = sp;
	}

	private void insertByDistance() {
		final Sprite sp;
		final int cost = Scoring
		.score(sp = candidates[count], this);
		int i;
		for (i = count - 1; i >= 0
		&& Scoring.score(candidates[i], this) > cost; i--) {
			candidates[i + 1] = candidates[i];
		}
		candidates[i + 1] = sp;
	}

	public final void setViewport(final MoveEvaluator matrix) {
		this.viewport = matrix;
		this.viewport.shift(-originX, -originY);
	}

	public final void moveToHome() {
		steerTo(homeX , (homeY ));
	}

	public final void moveToAnchorOffset(final int offset) {
		steerTo(anchorX , anchorY + offset);
	}

	public final void moveToStart() {
		steerTo(startX, startY);
	}

	public final void moveToEnd() {
		steerTo(endX, endY);
	}

	public final void updateAnchor() {
		setPosition((anchorX ) , (anchorY ));
		pickDirection(anchorX, anchorY);
	}

	public final void activate() {
		highlighted = true;
	}

	public final void stop() {
		super.stop();
		highlighted = false;
	}

	public final void applyDirection() {
		super.applyDirection();
		if (dirty) {
			activate();
		}
	}

	public final void setDirection(int direction) {
		super.setDirection(direction);
	}

	public final void clearPath() {
		count = 0;
	}

	public final void advanceCursor() {
		if (cursor < count - 1) {
			++cursor;
		} else {
			cursor = 0;
		}
	}

	// Decision to goto point
	public final void moveToPoint(final Shooter point) {
		steerTo(point.savedX , (point.savedY ));
	}

	public final void steerTo(final int x, final int y) {
		if (GameInput.timer > 0) {
			setPosition(x, y);
			stop();
		}
		super.steerTo(x, y);
		if (dirty) {
			activate();
		}
	}

	public final void placeWithDirection(final int x, final int y, final int dir) {
		super.steerTo(x, y);
		forceDirection(dir);
	}

	public final void startShot(final int dir) {
		// Directions 13 and 11 start moving with 6, all others with 2; the forced direction dir then
		// replaces the displayed one.
		if (dir == 13 || dir == 11) {
			setDirectionAndGo(6);
		} else {
			setDirectionAndGo(2);
		}
		forceDirection(dir);
		actionTimer = 7;
	}

	public final void startRun() {
		speed = size * 2;
		applyDirection();
		forceDirection(normalizeDirection() + 26);
		actionTimer = 10;
	}

	public final boolean canMoveTo(final int x, final int y) {
		if (pitch.width == -1) {
			return pitch.contains(x, y);
		} else {
			return isNear(x, y, pitch.width, pitch.height);
		}
	}

	public final int getNearestDirection(final int prefDir,
			final int allowDeviation) {
		return findBestDirection(prefDir, allowDeviation);
	}

	public final int findBestDirection(final int firstDir,
			final int allowDeviation) {
		int dir = firstDir;
		for (int off = 1; off <= allowDeviation; ++off) {
			if (pitch.getCount(dir) > pitch.getCount(firstDir + off)) {
				dir = firstDir + off;
			}
			if (pitch.getCount(dir) > pitch.getCount(firstDir - off)) {
				dir = firstDir - off;
			}
		}
		if (dir > 7) {
			dir -= 8;
		} else if (dir < 0) {
			dir += 8;
		}
		return dir;
	}

	public final boolean isAtLine(final int y) {
		// True when strictly within 2 * speed of y.
		return offsetY + originY > y - (speed << 1)
		&& offsetY + originY < y + (speed << 1);
	}

	public final boolean tickCooldown() {
		--cooldown;
		if (cooldown < 0) {
			cooldown = 0;
			return true;
		}
		return false;
	}
}
