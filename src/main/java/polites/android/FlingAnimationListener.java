/*
 * Receives the movement a fling produces and the end of it.
 */
package polites.android;

public interface FlingAnimationListener {

    void onMove(float x, float y);

    void onComplete();
}
