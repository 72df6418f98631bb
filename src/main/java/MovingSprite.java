/**
 * Moves a reference point toward a target in fixed-point steps, with a spin counter that drives
 * altitude and a damped rebound. Directions 0..7 run clockwise from up: 0 up, 2 right, 4 down, 6
 * left, and the odd values are the diagonals between them.
 */
public class MovingSprite {
	/**
	 * Steps left before update snaps to the target; aimAt and shootAt set it to distance over
	 * per-frame velocity, moveByDirection to 50.
	 */
	public int frames;
	/**
	 * Set by halt(); update then keeps moving after frames runs out and stops only on the ground
	 * once both velocity components are at most 15.
	 */
	public boolean halted = false;
	/**
	 * Slope limits in 1/128 units, where 128 means |dy| equals |dx|; how many limits a slope
	 * exceeds gives sector 0 to 3, from flat to steep.
	 */
	private static final int[] angleLimits = new int[] { 74, 128, 222 };
	/**
	 * Per-sector factors out of 128 applied to speed when |dy| is at least |dx|; axisScale is used
	 * when |dx| is larger.
	 */
	private static final int[] diagScale = new int[] { 64, 90, 110, 128 };
	private static final int[] axisScale = new int[] { 110, 90, 64, 0 };

	/**
	 * posX and posY are the sprite's corner; adding offsetX and offsetY gives the reference point
	 * that aiming, facing and isNear measure from.
	 */
	public int posX = 0;
	public int posY = 0;
	public int altitude = 0;
	private int turnFlag = 0;
	public int direction = 4;
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	public int speed;
	public int drawX;
	public int drawY;
	public boolean active = false;
	public int targetX;
	public int targetY;
	public int velX = 0;
	public int velY = 0;

	/**
	 * Added to altitude each frame; setSpinRate stores three times the given rate.
	 */
	private int spin = 0;
	/**
	 * Shared by every sprite: the spin lost per frame while airborne.
	 */
	private static int decel = 3;
	/**
	 * Velocity multipliers out of 128; 128 leaves speed unchanged.
	 */
	private int rollDamping = 128;
	private int kickDamping = 128;

	public MovingSprite() {
		this.reset();
	}

	private void reset() {
		this.offsetX = 0;
		this.offsetY = 0 - this.offsetX;
		this.setSize(0, 0);
		this.updateDrawPos();
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		this.offsetX = this.width / 2;
		// Example: width 16 and height 24 give offsets 8 and 16, so the reference point is centred
		// and half a width above the bottom edge.
		this.offsetY = this.height - this.offsetX;
	}

	public final void setSpinRate(int rate) {
		// Example: rate 4 stores spin 12, which getSpin reports as 6.
		this.spin = rate * 3;
	}

	public final int getSpin() {
		return this.spin >> 1;
	}

	public final void setRollDamping(int damping) {
		this.rollDamping = damping;
	}

	public final void setKickDamping(int damping) {
		this.kickDamping = damping;
	}

	private void updateDrawPos() {
		this.drawX = this.posX + this.offsetX;
		this.drawY = this.posY + this.offsetY;
	}

	public final int getDrawX() {
		return this.posX + this.offsetX;
	}

	public final int getDrawY() {
		return this.posY + this.offsetY;
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
		this.altitude = 0;
		this.updateDrawPos();
	}

	public void aimAt(int x, int y) {
		int dx = x - (this.posX + this.offsetX);
		int dy = y - (this.posY + this.offsetY);
		// Already within one step on both axes: motion stops where it is, unless halted.
		if (Math.abs(dx) < this.speed && Math.abs(dy) < this.speed && !this.halted) {
			this.clearMotion();
		} else {
			this.frames = 0;
			this.targetX = x;
			this.targetY = y;
			int dir = 0, stepVel, sector;
			int distance;
			if (dx == 0) {
				this.velX = 0;
				if (dy > 0) {
					this.velY = this.speed;
					dir = 4;
				} else {
					this.velY = -this.speed;
				}

				distance = dy;
				stepVel = this.velY;
			} else if (dy == 0) {
				this.velY = 0;
				if (dx > 0) {
					this.velX = this.speed;
					dir = 2;
				} else {
					this.velX = -this.speed;
					dir = 6;
				}

				distance = dx;
				stepVel = this.velX;
			} else {
				// slope in 1/128 units, bucketed by angleLimits
				int slope = Math.abs((dy << 7) / dx);
				int index = angleLimits.length - 1;

				while (index >= 0 && slope <= angleLimits[index]) {
					--index;
				}

				// Example with speed 10, dx 100, dy 50: slope 6400 / 100 = 64 is below every
				// limit, so sector 0 and direction 2; velX = 10 * 110 >> 7 = 8, velY = 50 * 8 /
				// 100 = 4, frames = 100 / 8 = 12.
				sector = index + 1;
				if (sector == 0) {
					dir = dx > 0 ? 2 : 6;
				} else if (sector == 1) {
					dir = dx > 0 ? (dy < 0 ? 1 : 3) : (dy < 0 ? 7 : 5);
				} else {
					dir = dy > 0 ? 4 : 0;
				}

				// The longer axis gets the scaled speed and the other follows the same dy/dx
				// ratio, so each step points at the target.
				if (Math.abs(dx) > Math.abs(dy)) {
					this.velX = (dx > 0 ? this.speed * axisScale[sector] : -(this.speed * axisScale[sector])) >> 7;
					this.velY = dy * this.velX / dx;
				} else {
					this.velY = ((dy > 0 ? this.speed : -this.speed) * diagScale[sector]) >> 7;
					this.velX = dx * this.velY / dy;
				}

				if (Math.abs(this.velX) > Math.abs(this.velY)) {
					distance = dx;
					stepVel = this.velX;
				} else {
					distance = dy;
					stepVel = this.velY;
				}
			}

			// Counts whole steps along the faster axis; when it runs out, update places the sprite
			// exactly on the target.
			this.frames = Math.abs(distance / stepVel);
			this.normalizeDirection(dir);
			this.active = true;
		}
	}

	public final void shootAt(int x, int y) {
		int dx = x - (this.posX + this.offsetX);
		int dy = y - (this.posY + this.offsetY);
		// Same computation as aimAt with the test inverted; the difference is that direction is
		// assigned directly instead of through normalizeDirection.
		if (!(Math.abs(dx) < this.speed) || !(Math.abs(dy) < this.speed) || this.halted) {
			this.frames = 0;
			this.targetX = x;
			this.targetY = y;
			int stepVel = 0, dir = 0;
			int distance;
			if (dx == 0) {
				this.velX = 0;
				if (dy > 0) {
					this.velY = this.speed;
					dir = 4;
				} else {
					this.velY = -this.speed;
				}

				distance = dy;
				stepVel = this.velY;
			} else if (dy == 0) {
				this.velY = 0;
				if (dx > 0) {
					this.velX = this.speed;
					dir = 2;
				} else {
					this.velX = -this.speed;
					dir = 6;
				}

				distance = dx;
				stepVel = this.velX;
			} else {
				int slope = Math.abs((dy << 7) / dx);
				int index = angleLimits.length - 1;

				while (index >= 0 && slope <= angleLimits[index]) {
					--index;
				}

				int sector = index + 1;
				if (sector == 0) {
					dir = dx > 0 ? 2 : 6;
				} else if (sector == 1) {
					dir = dx > 0 ? (dy < 0 ? 1 : 3) : (dy < 0 ? 7 : 5);
				} else {
					dir = dy > 0 ? 4 : 0;
				}

				if (Math.abs(dx) > Math.abs(dy)) {
					this.velX = (dx > 0 ? this.speed * axisScale[sector] : -(this.speed * axisScale[sector])) >> 7;
					this.velY = dy * this.velX / dx;
				} else {
					this.velY = ((dy > 0 ? this.speed : -this.speed) * diagScale[sector]) >> 7;
					this.velX = dx * this.velY / dy;
				}

				if (Math.abs(this.velX) > Math.abs(this.velY)) {
					distance = dx;
					stepVel = this.velX;
				} else {
					distance = dy;
					stepVel = this.velY;
				}
			}

			this.frames = Math.abs(distance / stepVel);
			this.direction = dir;
			this.active = true;
		} else {
			this.clearMotion();
		}
	}

	public final void setDirectionAndMove(int dir) {
		this.normalizeDirection(dir);
		this.moveByDirection();
	}

	public void moveByDirection() {
		this.velX = 0;
		this.velY = 0;
		// 707/1000 approximates 1/sqrt(2) for diagonal moves
		int diagonal = this.speed * 707 / 1000;
		// Example: speed 20 gives 20 * 707 / 1000 = 14 on each axis of a diagonal.
		switch (this.direction) {
		case 0:
			this.velY = -this.speed;
			break;
		case 1:
			this.velY = -diagonal;
			this.velX = diagonal;
			break;
		case 2:
			this.velX = this.speed;
			break;
		case 3:
			this.velY = diagonal;
			this.velX = diagonal;
			break;
		case 4:
			this.velY = this.speed;
			break;
		case 5:
			this.velY = diagonal;
			this.velX = -diagonal;
			break;
		case 6:
			this.velX = -this.speed;
			break;
		case 7:
			this.velY = -diagonal;
			this.velX = -diagonal;
		}

		this.frames = 50;
		this.active = true;
		// Outside the world: motion stops, MatchManager.direction becomes -1, and the sprite is
		// pulled back so its reference point lies on the crossed edge.
		if (this.posX + this.offsetX < 0 || this.posY + this.offsetY < 0 || this.posX > Config.worldWidth || this.posY > Config.worldHeight) {
			this.clearMotion();
			MatchManager.direction = -1;
			if (this.posX < 0) {
				this.posX = -this.offsetX;
			}

			if (this.posY < 0) {
				this.posY = -this.offsetY;
			}

			if (this.posX + this.offsetX > Config.worldWidth) {
				this.posX = Config.worldWidth - this.offsetX;
			}

			if (this.posY + this.offsetY > Config.worldHeight) {
				this.posY = Config.worldHeight - this.offsetY;
			}

		}
	}

	public void normalizeDirection(int dir) {
		// Only one wrap is applied, so inputs from -8 to 15 end in 0..7.
		if (dir > 7) {
			dir -= 8;
		} else if (dir < 0) {
			dir += 8;
		}

		if (this.direction != dir) {
			// A pending turn flag is kept at 1, but only setDirection raises it from 0.
			if (this.turnFlag > 0) {
				this.turnFlag = 1;
			}

			this.direction = dir;
		}

	}

	public final void setDirection(int dir) {
		if (this.direction != dir) {
			this.turnFlag = 1;
			this.direction = dir;
		}

	}

	public void clearMotion() {
		this.frames = 0;
		this.turnFlag = 0;
		this.active = false;
		this.halted = false;
		this.velX = 0;
		this.velY = 0;
		this.spin = 0;
		this.altitude = 0;
	}

	public final boolean isPastX(int x) {
		return this.posX > x;
	}

	public final boolean isLeftOf(int x) {
		return this.posX + this.width < x;
	}

	public final int getDirection() {
		// Larger values are reduced into 0..7, but any negative value becomes 0 rather than
		// wrapping.
		while (this.direction > 7) {
			this.direction -= 8;
		}

		if (this.direction < 0) {
			this.direction = 0;
		}

		return this.direction;
	}

	public final void halt() {
		this.halted = true;
	}

	public void update() {
		// Out of steps and not halted: the reference point is placed exactly on the target and all
		// motion cleared.
		if (this.frames <= 0 && !this.halted) {
			this.posX = this.targetX - this.offsetX;
			this.posY = this.targetY - this.offsetY;
			this.clearMotion();
		} else {
			this.posX += this.velX;
			this.posY += this.velY;
			// altitude grows while spin is positive, and spin falls by decel each frame. Once altitude
			// is 0 or below, spin flips and shrinks by kickDamping/128: spin -12 with damping 64
			// becomes 6. With no spin, only rollDamping applies; a damping of 128 leaves speed
			// unchanged.
			this.altitude += this.spin;
			if (this.altitude <= 0) {
				if (this.spin != 0) {
					this.spin = -(this.spin * this.kickDamping) >> 7;
					this.velX = (this.velX * this.kickDamping) >> 7;
					this.velY = (this.velY * this.kickDamping) >> 7;
				} else {
					this.velX = (this.velX * this.rollDamping) >> 7;
					this.velY = (this.velY * this.rollDamping) >> 7;
				}

				// A halted sprite stops only here, once ground damping has slowed both axes to 15
				// or less.
				if (Math.abs(this.velX) <= 15 && Math.abs(this.velY) <= 15 && this.halted) {
					this.clearMotion();
				}
			} else {
				// Example with spin 12 and decel 3: altitude runs 12, 21, 27, 30, 30, 27, 21, 12,
				// 0, and then the landing flips spin.
				this.spin -= decel;
			}

			--this.frames;
		}

		this.updateDrawPos();
	}

	public final int faceTarget(int x, int y) {
		int dir = this.computeDirection(x, y);
		this.normalizeDirection(dir);
		// Returns the computed direction, which is always 0..7.
		return dir;
	}

	public final int computeDirection(int x, int y) {
		int dir = 0;
		// Signs run from the target to the sprite, opposite to aimAt, so a negative dy means the
		// target is below.
		int dx = this.posX + this.offsetX - x;
		int dy = this.posY + this.offsetY - y;
		// Returns 2 when the target is to the right and 6 otherwise, which includes a target on
		// the reference point itself.
		if (dy == 0) {
			dir = dx < 0 ? 2 : 6;
			return dir;
		} else {
			// horizontal over scaled vertical distance, in 1/128 units
			int ratio = (dx << 7) / ((dy << 2) / 3);
			// (dy << 2) / 3 is nonzero for any nonzero dy. Example: dx = dy = -30 gives a divisor
			// of -40 and ratio 96, inside 53..308, so direction 3, down-right.
			if (dy < 0) {
				if (-308 <= ratio && ratio <= -53) {
					dir = 5;
				} else if (-53 <= ratio && ratio <= 53) {
					dir = 4;
				} else if (53 <= ratio && ratio <= 308) {
					dir = 3;
				} else if (308 > ratio) {
					dir = 6;
				} else {
					dir = 2;
				}
			} else if (-308 <= ratio && ratio <= -53) {
				dir = 1;
			} else if (-53 <= ratio && ratio <= 53) {
				dir = 0;
			} else if (53 <= ratio && ratio <= 308) {
				dir = 7;
			} else if (308 <= ratio) {
				dir = 6;
			} else {
				dir = 2;
			}

			return dir;
		}
	}

	public final boolean isAltitudeAtMost(int limit) {
		return this.altitude <= limit;
	}

	public final boolean isNear(int x, int y, int rangeX, int rangeY) {
		// Both tests are strict, so a distance equal to the range is not near.
		return Math.abs(this.posX + this.offsetX - x) < rangeX && Math.abs(this.posY + this.offsetY - y) < rangeY;
	}
}
