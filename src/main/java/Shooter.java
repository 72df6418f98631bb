/**
 * Drives a ball-like body: the launch methods set power, direction, slot and movement speed on the
 * inherited Body state, then take a first move step and set mode 2, while resets put mode back to
 * 3. Each move first runs checkBounds, which either pins a slow ball at the top or bottom edge and
 * skips the move, or tells both screens to get ready and resets their selected shooters when the
 * ball leaves vertically. The static launched flag is shared by every instance and set by each
 * launch.
 */
public final class Shooter extends Body {

    public Sprite target;
    public int mode = 3;
    public int side = -1;

    public int savedX;
    public int savedY;
    public int maxSpinRate = 30;
    /**
     * The kick range is scaled by the layout's unit size.
     */
    public int kickRange = 150 * ScreenLayout.unitSize;
    public int moveSpeed = 120;
    public int moveTicks = 64;
    /**
     * Static, so one launch by any Shooter sets it for all; clearLaunched and resetBall clear it.
     */
    public static boolean launched = false;

    public static void clearLaunched () { launched = false; }

    public Shooter () {
        super ();
        power = 100;
        setSize (640, 640);
    }

    public final void resetBall () {
        launched = false;
        target = null;
        mode = 3;
        side = -1;
    }

    public final void resetMode () {
        super.resetMode ();
        mode = 3;
    }

    public final void move () {
        // A false result means the ball was pinned to an edge and reset, so this frame's movement
        // is skipped.
        if (!checkBounds ()) return;
        super.move ();
        // After a launch, the target is dropped as soon as the ball no longer overlaps it.
        if (mode == 2 && target != null
                && !target.overlaps (x + offsetX, y + offsetY,
                        offsetX + target.offsetX, offsetY + target.offsetY)) target = null;
        // Runs the bounds check again after the step, but only while a target is still held.
        if (target != null) checkBounds ();
    }

    private boolean checkBounds () {
        // The vertical test applies only while the ball is horizontally in the field or moving
        // back toward it.
        if ((x + width >= ScreenLayout.minX || dirX > 0)
                && (x <= ScreenLayout.maxX || dirX < 0)) {
            if (y + height < ScreenLayout.minY) {
                // A ball below speed 130 between the left and right bounds is placed at minY -
                // height instead of leaving the field.
                if (x > ScreenLayout.leftBound && x + width < ScreenLayout.rightBound
                        && isSlowerThan (130)) {
                    setCenter (x, ScreenLayout.minY - height);
                    resetMode ();
                    return false;
                }
                // Otherwise the ball has left over the top: both screens are marked ready and each
                // screen's selected shooter, if any, is reset.
                Game.view.screens[0].markReady ();
                Game.view.screens[1].markReady ();
                if (Game.view.screens[0].selectedIndex != -1)
                    Game.view.screens[0].shooters[Game.view.screens[0].selectedIndex].resetMode ();
                if (Game.view.screens[1].selectedIndex != -1)
                    Game.view.screens[1].shooters[Game.view.screens[1].selectedIndex].resetMode ();
            } else if (y > ScreenLayout.maxY) {
                // The bottom edge mirrors the top one, with the ball placed at maxY - height.
                if (x > ScreenLayout.leftBound && x + width < ScreenLayout.rightBound
                        && isSlowerThan (130)) {
                    setCenter (x, ScreenLayout.maxY - height);
                    resetMode ();
                    return false;
                }
                Game.view.screens[0].markReady ();
                Game.view.screens[1].markReady ();
                if (Game.view.screens[0].selectedIndex != -1)
                    Game.view.screens[0].shooters[Game.view.screens[0].selectedIndex].resetMode ();
                if (Game.view.screens[1].selectedIndex != -1)
                    Game.view.screens[1].shooters[Game.view.screens[1].selectedIndex].resetMode ();
            }
        }
        // True also covers a ball that left the field, so move still applies the step.
        return true;
    }

    public final void launch (int tx, int ty, int powerVal) {
        GameScreen.startAudio ();
        resetMode ();
        power = powerVal;
        aimAt (tx, ty);

        // slot is half the range, kept between 7 and maxSpinRate
        int ballSlot = range / 2;
        // Example: range 100 gives 50, capped to maxSpinRate 30; range 10 gives 5, raised to 7.
        if (ballSlot > maxSpinRate) ballSlot = maxSpinRate;
        else if (ballSlot < 7) ballSlot = 7;

        setSlot (ballSlot);
        beginMove ();
        setMoveSpeed (moveSpeed);
        setMoveTicks (moveTicks);
        move ();
        launched = true;
        mode = 2;
    }

    /**
     * Unlike launch, the caller supplies the slot directly, and the target point is computed
     * before the first step.
     */
    public final void launchWithPower (int tx, int ty, int powerVal, int slot) {
        GameScreen.startAudio ();
        resetMode ();
        power = powerVal;
        aimAt (tx, ty);

        setSlot (slot);
        beginMove ();
        setMoveSpeed (moveSpeed);
        setMoveTicks (moveTicks);
        updateTarget ();

        move ();
        launched = true;
        mode = 2;
    }

    /**
     * Sets the direction directly, keeps the current power, skips audio and resetMode, and uses
     * slot 0.
     */
    public final void launchAt (int tx, int ty) {
        dirX = tx;
        dirY = ty;
        setSlot (0);
        moved = true;
        beginMove ();
        setMoveSpeed (moveSpeed);
        setMoveTicks (moveTicks);
        move ();
        launched = true;
        mode = 2;
    }

    public final void launchToward (int direction, int powerVal, int slot) {
        GameScreen.startAudio ();
        resetMode ();
        power = powerVal;
        setDirection (direction);
        setSlot (slot);
        beginMove ();
        setMoveSpeed (moveSpeed);
        setMoveTicks (moveTicks);
        updateTarget ();
        move ();
        launched = true;
        mode = 2;
    }

    public final void updateTarget () {
        // The target lies two speed steps ahead along the direction; for example x 100, dirX 3 and
        // speed 5 give targetX 130.
        targetX = x + dirX * getSpeed () * 2;
        targetY = y + dirY * getSpeed () * 2;
    }
}
