/*
 * Passes a click on only when it is on a different view or at least 500 ms after the last click
 * let through; the caller implements onDebouncedClick.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes a click on to onDebouncedClick, dropping a repeated click on the
 * same view within 500 ms.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 500;

    private View lastView;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime does not jump when the wall clock changes. A dropped click does not
        // update lastClickTime, so with clicks at 1000 and 1400 the second is dropped, and one at
        // 1550 passes.
        if (v == lastView && now - lastClickTime < INTERVAL_MS) {
            return;
        }
        lastView = v;
        lastClickTime = now;
        onDebouncedClick(v);
    }

    protected abstract void onDebouncedClick(View v);
}
