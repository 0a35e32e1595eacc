/*
 * Moves a view in steps that slow down like a fling: each update turns the current velocities into
 * a displacement for the elapsed time, then shrinks them by a constant factor. The listener
 * receives each step through onMove and, on the last step, onComplete; update returns true while
 * the motion should keep going.
 */
package polites.android;

/**
 * Simulation of the fling gesture.
 */
public class FlingAnimation
        implements Animation {

    /**
     * Velocities set before the animation starts; each update multiplies them by factor.
     */
    private float velocityX, velocityY;

    private float factor = .95f;
    /**
     * Speed limit: the fling stops once the speed on either axis is no longer above this value.
     */
    private float threshold = 10.0f;
    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long time) {
        // The time is in milliseconds; for example, 16 ms becomes 0.016 s, so a velocity of 100
        // moves the view 1.6.
        float seconds = ((float) time) / 1000;
        float dx = velocityX * seconds;
        float dy = velocityY * seconds;

        // The decay is applied once per call, whatever the elapsed time, so the fling's length
        // depends on how often update is called.
        velocityX *= factor;
        velocityY *= factor;

        // The fling finishes as soon as either axis is at or below the threshold; for example,
        // speeds of 50 and 9 stop it even though X is still fast.
        boolean finish = !(Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold);

        if (listener != null) {
            listener.onMove(dx, dy);

            if (finish) {
                listener.onComplete();
            }
        }

        // If no listener is set, the velocities still decay and the result is the same, but
        // nothing is moved.
        return !finish;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    /**
     * Sets the velocity reduction factor.
     *
     * @param factor float, default = .95f, set lower for a faster slowdown
     */
    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
