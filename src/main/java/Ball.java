/**
 * Represents the ball in play. Extends MovingSprite with pitch boundary clamping,
 * goal-line and area detection, and kick direction tracking.
 */
public final class Ball extends MovingSprite {

    /**
     * Cleared by update once the ball, in state 2, is no longer near it; while it is set, update
     * runs checkBounds a second time after moving.
     */
    public Walker target;

    /**
     * 3 while at rest (set by resetBall and clearMotion) and 2 once a launch or setVelocity call
     * puts the ball in flight; update drops target only in state 2.
     */
    public int state = 3;
    public int side = -1;
    public int savedX;
    public int savedY;
    public int maxSpinRate = 30;
    public int kickRange = 150 * Config.speedScale;
    public int friction = 120;
    public int bounce = 64;
    /**
     * Shared by every Ball; each launch method sets it, and MatchManager.update clears it through
     * reset at the start of each frame, so it stays true only from a kick until the next frame's
     * reset.
     */
    public static boolean isMoving = false;

    public static void reset() {
        isMoving = false;
    }

    public Ball() {
        this.speed = 100;
        setSize(640, 640);
    }

    public final void resetBall() {
        isMoving = false;
        this.target = null;
        this.state = 3;
        this.side = -1;
    }

    public final void clearMotion() {
        super.clearMotion();
        this.state = 3;
    }

    public final void update() {
        // checkBounds runs first: when it returns false the ball has just been set on a goal line
        // and stopped, so the move is skipped for this frame.
        if (!this.checkBounds()) {
            return;
        }
        super.update();
        if (this.state == 2 && this.target != null && !this.target.isNear(this.posX + this.offsetX, this.posY + this.offsetY, this.offsetX + this.target.offsetX, this.offsetY + this.target.offsetY)) {
            this.target = null;
        }
        if (this.target != null) {
            this.checkBounds();
        }
    }

    /**
     * Returns false only when the ball has crossed the top or bottom line between areaLeft and
     * areaRight with isAltitudeAtMost(130). The ball is then set on that line and stopped. Every other
     * crossing clears both leaders, stops the active units and returns true.
     */
    private boolean checkBounds() {
        // The test passes while the ball overlaps the span from goalLeftX to goalRightX, or lies
        // outside it but moves back toward it; a ball outside it and moving away returns true
        // untouched.
        if ((this.posX + this.width >= Config.goalLeftX || this.velX > 0) && (this.posX <= Config.goalRightX || this.velX < 0)) {
            if (this.posY + this.height < Config.topLimit) {
                if (this.posX > Config.areaLeft && this.posX + this.width < Config.areaRight && this.isAltitudeAtMost(130)) {
                    this.setPosition(this.posX, Config.topLimit - this.height);
                    this.clearMotion();
                    return false;
                }
                // Outside the area, or above altitude 130, the ball flies on: both keepers are
                // reset and team 0's receiver, if any, is stopped before team 1's is checked.
                MatchManager.instance.teams[0].resetKeeper();
                MatchManager.instance.teams[1].resetKeeper();
                if (MatchManager.instance.teams[0].receiver != -1) {
                    MatchManager.instance.teams[0].players[MatchManager.instance.teams[0].receiver].clearMotion();
                }
                if (MatchManager.instance.teams[1].receiver == -1) {
                    return true;
                }
            } else {
                // The ball counts as past the bottom only once posY itself exceeds bottomLimit;
                // anything short of that returns true unchanged.
                if (this.posY <= Config.bottomLimit) {
                    return true;
                }
                if (this.posX > Config.areaLeft && this.posX + this.width < Config.areaRight && this.isAltitudeAtMost(130)) {
                    this.setPosition(this.posX, Config.bottomLimit - this.height);
                    this.clearMotion();
                    return false;
                }
                MatchManager.instance.teams[0].resetKeeper();
                MatchManager.instance.teams[1].resetKeeper();
                if (MatchManager.instance.teams[0].receiver != -1) {
                    MatchManager.instance.teams[0].players[MatchManager.instance.teams[0].receiver].clearMotion();
                }
                if (MatchManager.instance.teams[1].receiver == -1) {
                    return true;
                }
            }
            // Reached only when teams[1].receiver is not -1, because that case returned above.
            MatchManager.instance.teams[1].players[MatchManager.instance.teams[1].receiver].clearMotion();
        }
        return true;
    }

    public final void launch(int targetX, int targetY, int speed) {
        GameScreen.playKick();
        this.clearMotion();
        this.speed = speed;
        this.aimAt(targetX, targetY);
        // The spin rate is half of frames, held within 7..maxSpinRate: 20 frames give 10, 80 give 30,
        // and 6 give 7.
        int rate = this.frames / 2;
        if (rate > this.maxSpinRate) {
            rate = this.maxSpinRate;
        } else if (rate < 7) {
            rate = 7;
        }
        this.setSpinRate(rate);
        this.halt();
        this.setRollDamping(this.friction);
        this.setKickDamping(this.bounce);
        // state is still 3 from clearMotion during this update, so it cannot drop target; state 2
        // is set only afterwards.
        this.update();
        isMoving = true;
        this.state = 2;
    }

    /**
     * Same sequence as launch, but the spin rate is taken as given with no 7..maxSpinRate clamp,
     * and computeTarget fills targetX and targetY before the first update.
     */
    public final void launchWithSpeed(int targetX, int targetY, int speed, int spinRate) {
        GameScreen.playKick();
        this.clearMotion();
        this.speed = speed;
        this.aimAt(targetX, targetY);
        this.setSpinRate(spinRate);
        this.halt();
        this.setRollDamping(this.friction);
        this.setKickDamping(this.bounce);
        this.computeTarget();
        this.update();
        isMoving = true;
        this.state = 2;
    }

    /**
     * Unlike the launch methods it plays no kick sound and does not call clearMotion; the spin
     * rate is 0 and active is set directly instead of through aiming.
     */
    public final void setVelocity(int vx, int vy) {
        this.velX = vx;
        this.velY = vy;
        this.setSpinRate(0);
        this.active = true;
        this.halt();
        this.setRollDamping(this.friction);
        this.setKickDamping(this.bounce);
        this.update();
        isMoving = true;
        this.state = 2;
    }

    /**
     * Like launchWithSpeed, but aims by a direction value through setDirectionAndMove instead of a
     * target point.
     */
    public final void launchToward(int direction, int speed, int spinRate) {
        GameScreen.playKick();
        this.clearMotion();
        this.speed = speed;
        this.setDirectionAndMove(direction);
        this.setSpinRate(spinRate);
        this.halt();
        this.setRollDamping(this.friction);
        this.setKickDamping(this.bounce);
        this.computeTarget();
        this.update();
        isMoving = true;
        this.state = 2;
    }

    public final void computeTarget() {
        // Projects the landing point as position plus velocity times twice getSpin(): posX 1000,
        // velX 10 and getSpin() 7 give targetX 1140.
        this.targetX = this.posX + this.velX * this.getSpin() * 2;
        this.targetY = this.posY + this.velY * this.getSpin() * 2;
    }
}
