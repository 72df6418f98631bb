/**
 * Entity with a distance-sorted queue of up to ten nearby actors, a walkability grid and target
 * coordinates for home, kick, ball and goal.
 */
public class Actor extends Entity {
	public Grid position; // start position

	// collision handling - entities that are close to the current actor
	public Grid grid; // grid used for walkability and direction penalties
	public Actor[] queue; // nearby actors which influence the direction of the current actor
	public int count; // number of actors in the queue
	public int index; // current index in the queue
	public int health;
	public int kind;
	public int frame;

	public int homeX, homeY, kickX, kickY, ballX, ballY, sortKey;
	public int pose;

	public int goalX, goalY, baseSpeed, radius;

	public int stunTimer;
	public int stunCount;

	public boolean active;  //if actor in an active state or not

	final static int TARGET = 3;
	public int speed;

	public Actor() {
		active = false;
		kind = 1;
		speed = 1;
		stunTimer = 0;
		stunCount = 0;
		init();
	}

	private void init() {
		setSize(84 * Layout.scale);
		queue = new Actor[11];
		grid = new Grid(1000 * Layout.fieldWidth >> 7, 1000 * Layout.fieldHeight >> 7);
		pose = 0;
		setOrigin(2176, 2816);
	}

	public final void setPosition(Grid pos)
	{
		position = pos;
		position.translate(-offsetX, -offsetY); //shift the position by the entity offset
	}

	public final void setSize(int s) {
		baseSpeed = s;
		size = baseSpeed;
		// Collision radius is 132/128 of the base size, so a base size of 128 gives 132 and 64
		// gives 66.
		radius = baseSpeed * 132 / 128;
	}

	public final void reset() {
		size = baseSpeed;
		// Reallocates the queue so no earlier neighbours survive, and count and index restart at
		// zero.
		queue = new Actor[11];
		active = false;
		count = 0;
		index = 0;
	}

	/**
	 * Returns -1 while the queue is empty.
	 */
	public final int currentIndex() {
		if (count != 0)
			return index;
		return -1;
	}

	public final boolean isQueueEmpty() {
		if(count == 0)
			return true;
		return false;
	}

	//add an actor to the queue, sorted by distance
	public final void enqueue(Actor a)
	{
		// At most ten actors are held and one slot always stays free. Further actors are dropped
		// silently.
		if (count < queue.length - 1) {
			if(a.kind == TARGET)
				return; //don't enqueue targets
			queue[count] = a;
			// The new actor sits at queue[count] until it is sorted, so the insert must run before
			// count grows.
			insertSortedByKey();
			count++;
		}
	}

	//add an actor to the queue, sorting depends on the match mode
	public final void enqueueOrdered(Actor actor)
	{
		if (count < queue.length - 1) {
			if(actor.kind == TARGET) return; //don't enqueue targets

			queue[count] = actor;

			if(Match.sortMode() == 1)
				insertSortedByKey();
			else
				insertSortedByX();

			count++;
		}
	}

	//sort it by distance to me
	private void insertSortedByKey() {
		Actor other = queue[count];
		int distance = Geometry.distance(other, this);
		int i;
		// The strict comparison keeps equal distances in arrival order, with the newcomer after
		// older entries.
		for (i = count - 1; i >= 0 && Geometry.distance(queue[i], this) > distance; i--)
			queue[i + 1] = queue[i];

		queue[i + 1] = other;
	}

	//sort by grid coordinate, then by distance to me
	private void insertSortedByX() {
		Actor other = queue[count];
		int distance = Geometry.distance(other, this);
		int i;

		// Larger grid coordinate(0) comes first. Equal coordinates fall back to nearest first.
		for (i = count - 1; i >= 0 && ( (queue[i].grid.coordinate(0) < other.grid.coordinate(0)) || (queue[i].grid.coordinate(0) == other.grid.coordinate(0) && (Geometry.distance(queue[i], this) > distance))); i--)
			queue[i + 1] = queue[i];

		queue[i + 1] = other;
	}

	//mark for get to home position
	public final void moveToHome() {
		moveTo(homeX, homeY);
	}

	//mark for get to the ball
	public final void moveToBallY(int offsetY) {
		moveTo(ballX, ballY + offsetY);
	}

	public final void moveToKick() {
		moveTo(kickX, kickY);
	}

	public final void moveToGoal() {
		moveTo(goalX, goalY);
	}

	//place at the ball
	public final void placeAtBall() {
		placeAt(ballX, ballY);
		alignTo(ballX, ballY);
	}

	public final void activate()
	{
		active = true;
	}

	public final void stop()
	{
		super.stop();
		active = false;
	}

	public final void refresh()
	{
		super.refresh();

		if(moving)
			activate();
	}

	public final void step(int j)
	{
		super.step(j);
	}

	public final void resetQueue() {
		// Only count is cleared; the entries and index are left as they are.
		count = 0;
	}

	public final void nextIndex() {
		// Wraps to 0 after the last entry, and stays at 0 on an empty queue.
		if(index < count - 1)
			index ++;
		else index = 0;
	}

	public final void moveToPoint(Waypoint point) {
		moveTo(point.x, point.y);
	}

	public final void moveTo(int x, int y)
	{
		// While the match is paused the actor jumps to the target and stops instead of walking.
		if (Match.pauseTime > 0) {
			placeAt(x, y);
			stop();
		}
		super.moveTo(x, y);

		if(moving)
			activate();
	}

	public final void setPlace(int x, int y, int dir)
	{
		super.moveTo(x, y);
		setDirection(dir);
	}

	//kick ball to dir
	public final void kick(int dir)
	{
		if(dir == 13 || dir == 11)
			setAnimation(6); //animation depends on the direction
		else setAnimation(2);
		setDirection(dir);
		pose = 7;
	}

	public final void celebrate()
	{
		size = baseSpeed * 2;
		refresh();
		setDirection(getDirection() + 26);
		pose = 10;
	}

	//some functions which use the grid
	//return true if is walkable
	public final boolean isReachable(int x, int y)
	{
		// An anchorX of -1 means there is no anchor, so only the grid cell itself is tested.
		if(grid.anchorX == -1)
			return grid.isFree(x, y);
		else
			return canReach(x, y, grid.anchorX, grid.anchorY);
	}

	public final int findDirection(int startDirection, int range) //find suitable direction around current position - used in AI
	{
		return findDirectionIndex(startDirection, range);
	}

	//returns direction of node which has less penalty point
	public final int findDirectionIndex(int firstDir, int range)
	{
		int minDirection = firstDir;

		// Candidates spread outward from firstDir, with +i tried before -i. The strict comparison
		// keeps the earlier candidate on ties. Indices outside 0..7 are passed to penalty().
		for (int i = 1; i <= range; i++) {
			if (grid.penalty(minDirection) > grid.penalty(firstDir + i))
				minDirection = firstDir + i;
			if (grid.penalty(minDirection) > grid.penalty(firstDir - i))
				minDirection = firstDir - i;
		}

		// Wraps only once by 8, so firstDir 7 with range 2 can give 9, which becomes 1.
		if(minDirection > 7)
			minDirection -= 8;
		else if(minDirection < 0)
			minDirection += 8;

		return minDirection;
	}

	public final boolean isAtHeight(int offset)
	{
		// Accepts an exclusive band of two sizes on each side: size 10 and offset 100 accept 81 to
		// 119.
		if(posY + offsetY > offset - (size << 1) &&
		   posY + offsetY < offset + (size << 1) )
			return true;
		return false;
	}

	public final boolean countDown() {
		// Returns true once the timer drops below zero. With stunTimer 2 that is the third call,
		// and every later call also returns true because the timer is clamped at 0.
		stunTimer--;
		if(stunTimer < 0){
			stunTimer = 0;
			return true;
		} 
		return false;
	}
}
