/**
 * Runs a counter that goes back and forth between 0 and duration by step on each tick, while value
 * follows it in 128ths of target minus origin. getValue reports the counter, or duration minus it
 * when reversed. activate and deactivate only set the flags; tick never reads them, so callers
 * decide when to tick.
 */
public final class EaseAnimator {
    public int target;
    public int anchor;
    private int value;
    private int origin;
    private int elapsed;
    private int stepDelta;
    public int step;
    private boolean forward;
    private int duration;
    public boolean active;
    public boolean enabled;
    public boolean reversed;

    public EaseAnimator(int target, int anchor, int origin) {
        step = 1;
        forward = true;
        duration = 99;
        active = false;
        enabled = false;
        reversed = false;

        this.target = target;
        this.anchor = anchor;
        this.origin = origin;
        value = 0;
        elapsed = 0;
        // The per-tick share of the span in 128ths; for target 10 and origin 0 it is 1280 / 99 =
        // 12.
        stepDelta = (this.target - this.origin << 7) / this.duration;
    }

    public final void setReversed(boolean reversed) {
        this.reversed = reversed;
        if (reversed) {
            elapsed = duration;
        }
    }

    public final void activate() {
        active = true;
        enabled = true;
    }

    public final void deactivate() {
        active = false;
        enabled = false;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
        // duration must be at least step, or duration / step is 0 and the division throws
        // ArithmeticException.
        stepDelta = (target - origin << 7) / (this.duration / step);
    }

    public final void tick() {
        if (forward) {
            // With duration 99 and step 1, elapsed climbs to 98, and the next tick jumps it to 99
            // and turns back.
            if (elapsed < duration - step) {
                elapsed += step;
                value += stepDelta;
            } else {
                forward = false;
                elapsed = duration;
                // Setting the full span drops the rounding error that the summed stepDelta leaves.
                value = target - origin << 7;
            }
        } else if (elapsed > step) {
            elapsed -= step;
            value -= stepDelta;
        } else {
            forward = true;
            elapsed = 0;
            value = 0;
        }
    }

    public final int getValue() {
        if (reversed) {
            return duration - elapsed;
        }
        return elapsed;
    }

    // The same calls under other names
    public final void start() { activate(); }
    public final void stop() { deactivate(); }
    public final void reset() { deactivate(); }
    public final int getScale() { return getValue(); }
    public final int value() { return getValue(); }
    public final void setLimit(int duration) { setDuration(duration); }
    public final void setRepeat(boolean reversed) { setReversed(reversed); }
}
