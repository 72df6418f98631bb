/**
 * Extends MovingSprite with a walking flag, home, exit, spot and wall targets, a base speed, a
 * slightly faster run speed, and a queue of other walkers ordered relative to this one. Most
 * movement helpers aim at one of the stored targets through aimAt. aimAt snaps straight to the
 * target while Settings.timer is positive and marks the walker walking when it is active. The
 * queue keeps at most ten entries in order by insertion sort as each arrives, and queueIndex
 * cycles through them. Kind 3 walkers are never queued.
 */
public class Walker extends MovingSprite {
	public boolean walking = false;
	public int kind = 1;
	public int wing = 1;
	public MoveEvaluator viewport;
	public MoveEvaluator bounds;
	/**
	 * Only the first queueSize slots are meaningful; enqueue stops adding at ten entries.
	 */
	public Walker[] queue;
	public int queueSize = 0;
	public int queueIndex = 0;
	public int idleDirection;
	public int unitIndex;
	public int homeX;
	public int homeY;
	public int exitX;
	public int exitY;
	public int spotX;
	public int spotY;
	public int auxValue;
	public int animState = 0;
	public int wallX;
	public int wallY;
	public int baseSpeed;
	public int runSpeed;
	public int cooldown = 0;
	public int fouls = 0;

	public Walker() {
		reset();
	}

	/**
	 * runSpeed is base * 132 / 128, about 3 percent faster; e.g. base 256 gives 264. The current
	 * speed is reset to the base value.
	 */
	public final void setBaseSpeed(int value) {
		baseSpeed = value;
		speed = baseSpeed;
		runSpeed = (baseSpeed * 132) / 128;
	}

	private void reset() {
		// Speed scales with Config.speedUnit; each bounds dimension is a grid dimension times
		// 1000, shifted right 7 bits (divided by 128).
		setBaseSpeed(84 * Config.speedUnit);
		queue = new Walker[11];
		int by = (1000 * Config.gridWidth) >> 7;
		int bx = (1000 * Config.gridHeight) >> 7;
		bounds = new MoveEvaluator(by, bx);
		setSize(2176, 2816);
	}

	public final void resetState() {
		speed = baseSpeed;
		// A fresh array drops the old references, whereas clearQueue only resets the count.
		queue = new Walker[11];
		walking = false;
		queueSize = 0;
		queueIndex = 0;
	}

	public final int currentQueueIndex() {
		// -1 signals an empty queue.
		if(queueSize != 0) {
			return queueIndex;
		}
		return -1;
	}

	public final boolean isQueueEmpty() {
		if(queueSize == 0) {
			return true;
		}
		return false;
	}

	public final void enqueue(Walker other) {
		// Accepts a new entry only while fewer than ten are held; walkers of kind 3 are ignored
		// without notice.
		if(queueSize < (queue.length - 1)) {
			if(other.kind == 3) {
				return;
			}
			queue[queueSize] = other;
			insertByDistance();
			queueSize += 1;
		}
	}

	public final void enqueueSorted(Walker other) {
		if(queueSize < (queue.length - 1)) {
			if(other.kind == 3) {
				return;
			}
			queue[queueSize] = other;
			// Sort mode 1 orders by distance only; any other mode sorts by bounds value first.
			if(Settings.getSortMode() == 1) {
				insertByDistance();
			} else {
				insertSorted();
			}
			queueSize += 1;
		}
	}

	/**
	 * Insertion step for the element just written at queue[queueSize]: entries with a lower
	 * bounds.valueAt(0), or an equal one and a greater distance, shift up. The queue therefore
	 * runs from the highest value down, with the nearest first among ties.
	 */
	private void insertSorted() {
		Walker other;
		int distance = BattleScreen.distanceBetween((other = queue[queueSize]), this);
		int i = queueSize - 1;
		while(i >= 0 && ((queue[i].bounds.valueAt(0) < other.bounds.valueAt(0)) || ((queue[i].bounds.valueAt(0) == other.bounds.valueAt(0)) && (BattleScreen.distanceBetween(queue[i], this) > distance)))) {
			queue[i + 1] = queue[i];
			i -= 1;
		}
		queue[i + 1] = other;
	}

	/**
	 * Same insertion step keyed only on distance; equal distances keep arrival order, since only
	 * strictly greater ones shift.
	 */
	private void insertByDistance() {
		Walker other;
		int distance = BattleScreen.distanceBetween((other = queue[queueSize]), this);
		int i = queueSize - 1;
		while(i >= 0 && (BattleScreen.distanceBetween(queue[i], this) > distance)) {
			queue[i + 1] = queue[i];
			i -= 1;
		}
		queue[i + 1] = other;
	}

	public final void setViewport(MoveEvaluator viewport) {
		this.viewport = viewport;
		this.viewport.translate(-offsetX, -offsetY);
	}

	public final void moveToStart() {
		aimAt(homeX, homeY);
	}

	public final void moveDownBy(int offset) {
		aimAt(spotX, spotY + offset);
	}

	public final void moveToExit() {
		aimAt(exitX, exitY);
	}

	public final void moveToWall() {
		aimAt(wallX, wallY);
	}

	public final void placeAtPos() {
		setPosition(spotX, spotY);
		faceTarget(spotX, spotY);
	}

	public final void activate() {
		walking = true;
	}

	public final void clearMotion() {
		super.clearMotion();
		walking = false;
	}

	public final void moveByDirection() {
		super.moveByDirection();
		if(active) {
			activate();
		}
	}

	public final void normalizeDirection(int dir) {
		super.normalizeDirection(dir);
	}

	public final void clearQueue() {
		queueSize = 0;
	}

	public final void advanceQueue() {
		// Cycles 0 to queueSize - 1, e.g. with three entries 2 goes back to 0; an empty queue
		// leaves it at 0.
		queueIndex = queueIndex < (queueSize - 1) ? queueIndex + 1 : 0;
	}

	public final void moveTo(Ball ball) {
		aimAt(ball.savedX, ball.savedY);
	}

	public final void aimAt(int x, int y) {
		// While Settings.timer is positive the walker is placed on the target at once and its
		// motion is cleared before the normal aim.
		if(Settings.timer > 0) {
			setPosition(x, y);
			clearMotion();
		}
		super.aimAt(x, y);
		if(active) {
			activate();
		}
	}

	public final void moveToWithSpeed(int x, int y, int dir) {
		// Bypasses the snapping and walking flag of aimAt, then replaces the direction with dir.
		super.aimAt(x, y);
		setDirection(dir);
	}

	public final void setAnimation(int pose) {
		// Poses 11 and 13 move with direction code 6, all others with 2.
		setDirectionAndMove(pose != 13 && pose != 11 ? 2 : 6);
		setDirection(pose);
		animState = 7;
	}

	public final void startJump() {
		// Speed doubles from baseSpeed, not from the current speed, so repeated jumps don't
		// compound.
		speed = baseSpeed * 2;
		moveByDirection();
		setDirection(getDirection() + 26);
		animState = 10;
	}

	public final boolean canMoveTo(int x, int y) {
		// A width of -1 selects a containment test; otherwise nearness is checked within the
		// stored width and height.
		if(bounds.width == -1) {
			return bounds.contains(x, y);
		}
		return isNear(x, y, bounds.width, bounds.height);
	}

	public final int findDirection(int firstDir, int range) {
		return findNearestDirection(firstDir, range);
	}

	/**
	 * firstDir is the start direction and range the search radius. Neighbours at +d are checked before -d,
	 * and only a strictly lower weight wins. weightAt sees indices outside 0..7 such as 8 or -1;
	 * one wrap brings the result back, so 8 becomes 0.
	 */
	public final int findNearestDirection(int firstDir, int range) {
		int result = firstDir;
		int distance = 1;
		while(distance <= range) {
			if(bounds.weightAt(result) > bounds.weightAt(firstDir + distance)) {
				result = firstDir + distance;
			}
			if(bounds.weightAt(result) > bounds.weightAt(firstDir - distance)) {
				result = firstDir - distance;
			}
			distance += 1;
		}
		if(result > 7) {
			result -= 8;
		} else if(result < 0) {
			result += 8;
		}
		return result;
	}

	public final boolean isInRange(int y) {
		// True strictly within 2*speed of y, so y 100 with speed 5 accepts 91 to 109.
		if((posY + offsetY) > (y - (speed << 1)) && (posY + offsetY) < (y + (speed << 1))) {
			return true;
		}
		return false;
	}

	/**
	 * Counts down and reports true once the count would go below zero, clamping it at 0. Starting
	 * from 2, calls return false, false, then true, and true on every call after that.
	 */
	public final boolean tickCooldown() {
		cooldown -= 1;
		if(cooldown < 0) {
			cooldown = 0;
			return true;
		}
		return false;
	}
}
