/**
 * Moves a body in integer world coordinates; its draw point is the offset plus an origin taken
 * from its size. steerTo and steerDirect aim it at a target, and applyDirection pushes it one way
 * for a fixed number of steps. All three fill velX, velY and stepsLeft, which step then uses once
 * per tick. step also runs an altitude arc driven by acceleration and damped by brake and
 * friction, and stop clears all motion. Directions run 0 for negative y, 2 for positive x, 4 for
 * positive y and 6 for negative x, with the odd values as the diagonals between.
 */
public class Body {
	public int altitude;

	private static final int[] angleBounds;

	private int acceleration;

	private static final int[] diagStepsX;

	private static final int[] diagStepsY;
	public int width;
	public int height;
	public boolean moveRequested;
	/**
	 * Only forceDirection raises this to 1, setDirection keeps it at 1 once it is positive, and
	 * stop clears it.
	 */
	private int stateChanged;
	public int originX;
	public int originY;
	public int offsetX;
	public int offsetY;
	public int direction;
	public int drawX;
	public int drawY;
	public int targetX;
	public int targetY;
	private static int decay;
	public int velX;
	public int velY;
	/**
	 * Velocity multiplier in 128ths, used each step on the ground while acceleration is zero; the
	 * default 128 leaves velocity unchanged and 64 halves it.
	 */
	private int friction;
	/**
	 * Same 128ths scale, applied to the reversed acceleration and both velocities on each ground
	 * contact while acceleration is nonzero.
	 */
	private int brake;
	/**
	 * Set by steerTo, steerDirect and applyDirection, and counted down by step.
	 */
	public int stepsLeft;
	public int speed;
	public boolean dirty;

	public Body() {
		moveRequested = false;
		altitude = 0;
		offsetX = 0;
		offsetY = 0;
		direction = 4;
		dirty = false;
		velX = 0;
		velY = 0;
		altitude = 0;
		acceleration = 0;
		friction = 128;
		brake = 128;
		stateChanged = 0;
		initialize();
	}

	private void initialize() {
		originX = 0;
		originY = 0 - originX;
		// setSize(0, 0) overwrites both origins with 0, so the draw point starts at the offset.
		setSize(0, 0);
		updateDrawPos();
	}

	public final void setSize(int w, int h) {
		width = w;
		height = h;
		// The origin is centred horizontally and sits originX above the bottom: w 20 and h 30 give
		// origin (10, 20). drawX and drawY are not refreshed here; they catch up on the next
		// setPosition or step.
		originX = w / 2;
		originY = h - originX;
	}


	public final void setAcceleration(int value) {
		// Stored tripled and read back halved, so setAcceleration(4) stores 12 and getAcceleration
		// returns 6.
		acceleration = value * 3;
	}

	public final int getAcceleration() {
		return acceleration >> 1;
	}

	public final void setFriction(int value) {
		friction = value;
	}

	public final void setBrake(int value) {
		brake = value;
	}

	private void updateDrawPos() {
		drawX = offsetX + originX;
		drawY = offsetY + originY;
	}

	public final int getDrawX() {
		// Computed from the live fields rather than the cached drawX, so it is current even after
		// setSize.
		return offsetX + originX;
	}

	public final int getDrawY() {
		return offsetY + originY;
	}

	public final void setPosition(int x, int y) {
		offsetX = x;
		offsetY = y;
		// Placing the body also grounds it by zeroing altitude, but velocities and stepsLeft are
		// kept.
		altitude = 0;
		updateDrawPos();
	}

	/**
	 * Aims the draw point at (x, y) and derives a per-step velocity and step count. If both axis
	 * distances are under speed and no move is requested, it stops and leaves the target
	 * unchanged.
	 */
	public void steerTo(int x, int y) {
		// Distances are measured from the draw point, so the target is where the draw point should
		// end.
		int dx = x - (offsetX + originX);
		int dy = y - (offsetY + originY);
		if (Math.abs(dx) < speed && Math.abs(dy) < speed
				&& !moveRequested) {
			stop();
			return;
		}
		stepsLeft = 0;
		targetX = x;
		targetY = y;
        int dir = 0;
		// A zero dx or dy puts full speed on the other axis. Both can be zero only with
		// moveRequested set, and then this branch heads toward negative y for 0 steps.
		if (dx == 0) {

			velX = 0;
			if (dy > 0) {
				velY = speed;
				dir = 4;
			} else {
				velY = -speed;
				dir = 0;
			}
			stepsLeft = Math.abs(dy / velY);
		} else if (dy == 0) {

			velY = 0;
			if (dx > 0) {
				velX = speed;
				dir = 2;
			} else {
				velX = -speed;
				dir = 6;
			}
			stepsLeft = Math.abs(dx / velX);
		} else {

			// slope scaled by 128, bucketed against the angle bounds
			int i = Math.abs((dy << 7) / dx);

			int j;
			// The loop leaves j as the count of bounds below the slope: up to 74 gives 0, up to
			// 128 gives 1, up to 222 gives 2, and above that 3. For example, dx 100 and dy 50 give
			// slope 64, bucket 0 and direction 2.
			for (j = angleBounds.length - 1; j >= 0 && i <= angleBounds[j]; j--);
			if (++j == 0) {
				if (dx > 0) {
					dir = 2;
				} else {
					dir = 6;
				}
			} else if (j == 1) {
				if (dx > 0) {
					if (dy < 0) {
						dir = 1;
					} else {
						dir = 3;
					}
				} else if (dy < 0) {
					dir = 7;
				} else {
					dir = 5;
				}
			} else if (dy > 0) {
				dir = 4;
			} else {
				dir = 0;
			}

			// Here |dx| > |dy| means i < 128, so j is at most 1; the other branch has j at least
			// 1. The minor axis speed follows the slope so the path stays on the line. Example:
			// speed 10, j 1 gives 10*90>>7 = 7.
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0) {
					// Example: dx 100, dy 50 and speed 10 give velX 10*110>>7 = 8, velY 50*8/100 =
					// 4 and 12 steps.
					velX = speed * diagStepsY[j] >> 7;
				} else {
					// The shift floors negative values, so a leftward speed can be one larger than
					// the rightward one: -(1100)>>7 is -9, not -8.
					velX = -(speed * diagStepsY[j]) >> 7;
				}
				velY = dy * velX / dx;
			} else {
				if (dy > 0) {
					// Bucket 3 gives full speed, since diagStepsX[3] is 128.
					velY = speed * diagStepsX[j] >> 7;
				} else {
					// speed is negated before the multiply, so this floors the same way as the
					// velX branch above.
					velY = -speed * diagStepsX[j] >> 7;
				}
				velX = dx * velY / dy;
			}
			// The count comes from the faster axis. speed must keep that axis speed at least 1,
			// since a zero speed makes this division throw.
			if (Math.abs(velX) > Math.abs(velY)) {
				stepsLeft = Math.abs(dx / velX);
			} else {
				stepsLeft = Math.abs(dy / velY);
			}
		}
		// steerTo passes the direction through setDirection, which also updates stateChanged.
		setDirection(dir);
		dirty = true;
	}

	/**
	 * Same computation as steerTo except at the end, where direction is written straight in
	 * without setDirection's wrap or stateChanged update.
	 */
	public final void steerDirect(int x, int y) {
		int dx = x - (offsetX + originX);
		int dy = y - (offsetY + originY);
		if (Math.abs(dx) < speed && Math.abs(dy) < speed
				&& !moveRequested) {
			stop();
			return;
		}
		stepsLeft = 0;
		targetX = x;
		targetY = y;
        int dir = 0;
		if (dx == 0) {

			velX = 0;
			if (dy > 0) {
				velY = speed;
				dir = 4;
			} else {
				velY = -speed;
				dir = 0;
			}
			stepsLeft = Math.abs(dy / velY);
		} else if (dy == 0) {

			velY = 0;
			if (dx > 0) {
				velX = speed;
				dir = 2;
			} else {
				velX = -speed;
				dir = 6;
			}
			stepsLeft = Math.abs(dx / velX);
		} else {

			int i = Math.abs((dy << 7) / dx);

			int j;
			for (j = angleBounds.length - 1; j >= 0 && i <= angleBounds[j]; j--);
			if (++j == 0) {
				if (dx > 0) {
					dir = 2;
				} else {
					dir = 6;
				}
			} else if (j == 1) {
				if (dx > 0) {
					if (dy < 0) {
						dir = 1;
					} else {
						dir = 3;
					}
				} else if (dy < 0) {
					dir = 7;
				} else {
					dir = 5;
				}
			} else if (dy > 0) {
				dir = 4;
			} else {
				dir = 0;
			}

			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0) {
					velX = speed * diagStepsY[j] >> 7;
				} else {
					velX = -(speed * diagStepsY[j]) >> 7;
				}
				velY = dy * velX / dx;
			} else {
				if (dy > 0) {
					velY = speed * diagStepsX[j] >> 7;
				} else {
					velY = -speed * diagStepsX[j] >> 7;
				}
				velX = dx * velY / dy;
			}
			if (Math.abs(velX) > Math.abs(velY)) {
				stepsLeft = Math.abs(dx / velX);
			} else {
				stepsLeft = Math.abs(dy / velY);
			}
		}
		direction = dir;
		dirty = true;
	}

	public final void setDirectionAndGo(int newDirection) {
		setDirection(newDirection);
		applyDirection();
	}

	public void applyDirection() {
		// A direction outside 0..7 matches no case and leaves both velocities zero, yet stepsLeft
		// and dirty are still set below.
		velX = 0;
		velY = 0;
		// 707/1000 is about 1/sqrt(2), so a diagonal step is roughly as long as a straight one:
		// speed 10 gives 7 on each axis.
		int i = speed * 707 / 1000;
		switch (direction) {
		case 0:
			velY = -speed;
			break;

		case 1:
			velY = -i;
			velX = i;
			break;

		case 2:
			velX = speed;
			break;

		case 3:
			velY = i;
			velX = i;
			break;

		case 4:
			velY = speed;
			break;

		case 5:
			velY = i;
			velX = -i;
			break;

		case 6:
			velX = -speed;
			break;

		case 7:
			velY = -i;
			velX = -i;
			break;
		}
		// The move lasts a fixed 50 steps and targetX, targetY are left as they were, so step
		// snaps to the old target when the steps run out.
		stepsLeft = 50;
		dirty = true;
		// The test uses the position before any movement. A draw point below 0 or an offset beyond
		// the world size stops the body, sets MatchManager.lastEvent to -1 and pulls the draw
		// point back to the edge.
		if (offsetX + originX < 0 || offsetY + originY < 0
				|| offsetX > Config.worldWidth
				|| offsetY > Config.worldHeight) {
			stop();
			MatchManager.lastEvent = -1;
			if (offsetX < 0) {
				offsetX = -originX;
			}
			if (offsetY < 0) {
				offsetY = -originY;
			}
			if (offsetX + originX > Config.worldWidth) {
				offsetX = Config.worldWidth - originX;
			}
			if (offsetY + originY > Config.worldHeight) {
				offsetY = Config.worldHeight - originY;
			}
		}
	}

	public void setDirection(int newDirection) {
		// Wraps by a single 8 only: 9 becomes 1 and -1 becomes 7, but 17 stays 9.
		if (newDirection > 7) {
			newDirection -= 8;
		} else if (newDirection < 0) {
			newDirection += 8;
		}
		if (direction != newDirection) {
			if (stateChanged > 0) {
				stateChanged = 1;
			}
			direction = newDirection;
		}
	}

	public final void forceDirection(int newDirection) {
		// No wrapping here, unlike setDirection.
		if (direction != newDirection) {
			stateChanged = 1;
			direction = newDirection;
		}
	}

	public void stop() {
		// Motion, altitude and flags are cleared, but position, target and direction are kept.
		stepsLeft = 0;
		stateChanged = 0;
		dirty = false;
		moveRequested = false;
		velX = 0;
		velY = 0;
		acceleration = 0;
		altitude = 0;
	}

	public final boolean isPastX(int x) {
		// Compares the offset, not the draw point.
		if (offsetX <= x) {
			return false;
		}
		return true;
	}

	public final boolean isPastRightEdge(int worldWidth) {
		// True while the right edge offsetX + width is still short of worldWidth, false once it
		// reaches it.
		if (offsetX + width >= worldWidth) {
			return false;
		}
		return true;
	}

	public final int normalizeDirection() {
		// Large values wrap by repeated subtraction, but negatives clamp to 0: -1 gives 0 here and
		// 7 in setDirection.
		for (; direction > 7; direction -= 8);
		if (direction < 0) {
			direction = 0;
		}
		return direction;
	}

	public final void requestMove() {
		moveRequested = true;
	}

	public void step() {
		// With no steps left and no move requested, the draw point snaps exactly to the target,
		// which absorbs the rounding left by the integer velocities.
		if (stepsLeft <= 0 && !moveRequested) {
			offsetX = targetX - originX;
			offsetY = targetY - originY;
			stop();
		} else {
			offsetX += velX;
			offsetY += velY;
			// While the altitude stays positive, acceleration drops by decay (3) each step.
			// Once it reaches zero or below, damping applies instead.
			altitude += acceleration;
			if (altitude <= 0) {
				if (acceleration != 0) {
					// Example: acceleration -15 with brake 64 becomes 960>>7 = 7, so the arc
					// restarts smaller.
					acceleration = -(acceleration * brake) >> 7;
					velX = velX * brake >> 7;
					velY = velY * brake >> 7;
				} else {
					velX = velX * friction >> 7;
					velY = velY * friction >> 7;
				}
				// With moveRequested set, the body stops once both speeds are 15 or less; without
				// it, only stepsLeft ends the move. Example: velX 20 with friction 96 becomes 15.
				if (Math.abs(velX) <= 15 && Math.abs(velY) <= 15
						&& moveRequested) {
					stop();
				}
			} else {
				acceleration -= decay;
			}
			stepsLeft--;
		}
		// Runs on both paths so drawX and drawY match the new offset.
		updateDrawPos();
	}

	public final int pickDirection(int toX, int toY) {
		// The result is already in 0..7, so setDirection's wrap never changes it.
		int newDirection = computeDirection(toX, toY);
		setDirection(newDirection);
        return newDirection;
	}

	public final int computeDirection(int toX, int toY) {
        int dir = 0;
		// i and j point from the target to the draw point: i < 0 means the target lies at larger
		// x, and j < 0 means it lies at larger y.
		int i = offsetX + originX - toX;
		int j;
		// A target at the draw point itself also gives 6.
		if ((j = offsetY + originY - toY) == 0) {
			if (i < 0) {
				dir = 2;
			} else {
				dir = 6;
			}
			return dir;
		}

		// j is scaled by 4/3 and the slope is taken in 128ths; since j is nonzero, the divisor is
		// at least 1 in size. Example: i -30 and j -30 give -3840 / -40 = 96, which falls in
		// 53..308 and gives direction 3.
		int k = (i << 7) / ((j << 2) / 3);
		if (j < 0) {
			// Neighbouring ranges share their bounds and the earlier branch wins, so k 53 gives 4
			// here.
			if (-308 <= k && k <= -53) {
				dir = 5;
			} else if (-53 <= k && k <= 53) {
				dir = 4;
			} else if (53 <= k && k <= 308) {
				dir = 3;
			} else if (308 <= k) {
				dir = 2;
			} else {
				dir = 6;
			}
		} else if (-308 <= k && k <= -53) {
			dir = 1;
		} else if (-53 <= k && k <= 53) {
			dir = 0;
		} else if (53 <= k && k <= 308) {
			dir = 7;
		} else if (308 <= k) {
			dir = 6;
		} else {
			dir = 2;
		}
		return dir;
	}

	public final boolean isAltitudeAtMost(int limit) {
		if (altitude <= limit) {
			return true;
		}
		return false;
	}

	public final boolean isNear(int x, int y, int widthThreshold,
			int heightThreshold) {
		// Strict comparisons on the draw point: a distance equal to a threshold does not count as
		// near.
		if (Math.abs(offsetX + originX - x) < widthThreshold
				&& Math.abs(offsetY + originY - y) < heightThreshold) {
			return true;
		}
		return false;
	}

	static {

		// angleBounds holds slope thresholds in 128ths for the steering buckets; diagStepsX and
		// diagStepsY give each bucket's axis speed in 128ths of speed.
		decay = 3;
		diagStepsX = (new int[] { 64, 90, 110, 128 });
		diagStepsY = (new int[] { 110, 90, 64, 0 });
        angleBounds = (new int[] { 74, 128, 222 });
	}
}
