package polites.android;

/**
 * One step of an animation of a GestureImageView.
 */
public interface Animation {

    /**
     * @param time milliseconds since the previous step
     * @return true while the animation goes on
     */
    boolean update(GestureImageView view, long time);
}
