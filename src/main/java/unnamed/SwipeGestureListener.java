/*
 * Detects horizontal swipes from raw touch events: ACTION_DOWN records the start point and starts
 * tracking, a second finger or a cancel stops it, and ACTION_UP compares the travel with a
 * distance threshold before calling the overridable onSwipeNext or onSwipePrevious. downX, downY
 * and tracking carry one gesture across calls, so one instance serves one view at a time.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a one-finger horizontal swipe on a view into onSwipeNext (finger moves left) or
 * onSwipePrevious (finger moves right). It returns what those return, false by default, so the
 * view still gets the events for its own gestures (zoom, pan). Gestures with a second finger are
 * not swipes.
 */
public class SwipeGestureListener implements View.OnTouchListener {

    /**
     * May be null; the touched view's context is used instead.
     */
    private final Context context;
    private float downX;
    private float downY;
    private boolean tracking;

    public SwipeGestureListener(Context context) {
        this.context = context;
    }

    /**
     * Override to act; the returned value becomes the onTouch result, so true consumes the up
     * event.
     */
    public boolean onSwipeNext() {
        return false;
    }

    public boolean onSwipePrevious() {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = true;
                break;
            // Once a second finger lands, the gesture counts as a pinch or pan, and the later up
            // event is ignored even if the first finger travelled far.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    break;
                }
                tracking = false;
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A swipe goes at least eight touch slops sideways, more sideways than up or down.
                int minDistance = 8 * ViewConfiguration.get(context != null ? context : v.getContext()).getScaledTouchSlop();
                // For example, with a scaled touch slop of 24 px the threshold is 192 px: dx −250
                // with dy 40 is a swipe, dx −150 is not.
                if (Math.abs(dx) >= minDistance && Math.abs(dx) > Math.abs(dy)) {
                    // Negative dx means the finger moved left, which maps to next.
                    return dx < 0 ? onSwipeNext() : onSwipePrevious();
                }
                break;
            default:
                break;
        }
        // Returning false for all other events leaves them to the view's own handling.
        return false;
    }
}
