/*
 * Keeps the image's placement as a scale and a top-left offset (x, y), and rebuilds the image
 * matrix from them after each change. Pinches rescale around the fingers' focus. Scrolls shift the
 * offset. A fling hands its velocity to a FlingAnimation that animate steps. reset recomputes the
 * placement whenever the drawable, the view size or the centre-zoom flag changes.
 */
package polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers, pans with one and keeps moving after a fling.
 * It starts fitted into the view; setCenterZoom re-centres the image, filling the view while its
 * tag is set and fitting it otherwise.
 */
public class GestureImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;

    private final Matrix imageMatrix = new Matrix();
    private float scale = 1f;
    private float minScale = 1f;
    private float x, y;
    private boolean centerZoom;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps to [minScale, 5 × minScale]: at minScale 0.5 and scale 2.4, a factor of
                // 1.25 would give 3.0 but stops at 2.5.
                float newScale = Math.max(minScale, Math.min(scale * detector.getScaleFactor(), minScale * MAX_ZOOM));
                float factor = newScale / scale;
                // Scaling the corner's distance from the focus by the same factor keeps the image
                // point under the fingers still: focus 100, x 0, factor 2 gives x = -100, and the
                // point that was at 100 stays at 100.
                x = detector.getFocusX() - (detector.getFocusX() - x) * factor;
                y = detector.getFocusY() - (detector.getFocusY() - y) * factor;
                scale = newScale;
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector reports the finger's movement reversed, as a scroll distance, hence
                // the negation.
                moveBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                FlingAnimation fling = new FlingAnimation();
                fling.setVelocityX(velocityX);
                fling.setVelocityY(velocityY);
                fling.setListener(new FlingAnimationListener() {
                    @Override
                    public void onMove(float dx, float dy) {
                        moveBy(dx, dy);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                animate(fling);
                return true;
            }
        });
    }

    public void setCenterZoom(boolean centerZoom) {
        this.centerZoom = centerZoom;
        reset();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Pans and flings are ignored while a pinch is under way, so a two-finger move does not
        // also drag the image.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** Runs the animation one frame at a time until its update answers false. */
    public void animate(final Animation animation) {
        post(new Runnable() {
            private long last = SystemClock.uptimeMillis();

            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                // Each step gets the time since the previous frame; the next frame follows about
                // 16 ms later, and nothing more is scheduled once update answers false.
                if (animation.update(GestureImageView.this, now - last)) {
                    last = now;
                    postDelayed(this, 16);
                }
            }
        });
    }

    private void reset() {
        Drawable drawable = getDrawable();
        // Before layout, or before an image with a known size arrives, there is nothing to
        // measure; onSizeChanged and setImageDrawable call reset again later.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float sx = (float) getWidth() / drawable.getIntrinsicWidth();
        float sy = (float) getHeight() / drawable.getIntrinsicHeight();
        // Fitting uses the smaller ratio and filling the larger: a 1000×500 image in a 500×500
        // view gives sx 0.5 and sy 1, so it fits at 0.5 and fills at 1.
        minScale = Math.min(sx, sy);
        scale = centerZoom && getTag() != null ? Math.max(sx, sy) : minScale;
        // Centres the scaled image: filled at 1, the 1000-wide image gets x = (500 - 1000) / 2 =
        // -250.
        x = (getWidth() - drawable.getIntrinsicWidth() * scale) / 2;
        y = (getHeight() - drawable.getIntrinsicHeight() * scale) / 2;
        apply();
    }

    private void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        apply();
    }

    private void apply() {
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(x, y);
        setImageMatrix(imageMatrix);
    }
}
