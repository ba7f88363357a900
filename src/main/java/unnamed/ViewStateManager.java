/*
 * Keeps one singleton state: a weak reference to the current activity, the overlay once built, and
 * a loading flag. showLoading sets the flag and, on a live activity, adds a full-size clickable
 * FrameLayout with a centred ProgressBar to android.R.id.content the first time, then makes it
 * visible; hideLoading clears the flag and hides the overlay. Switching activities through
 * register or unregister removes the overlay from the old one but keeps the flag, which lets
 * refresh rebuild the overlay on the new one.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * One loading indicator, shown over the content of the activity registered last. refresh shows
 * it again where it was wanted before the current activity came; clear and release drop it.
 */
public class ViewStateManager {

    private static final ViewStateManager INSTANCE = new ViewStateManager();

    /**
     * Weak, so the manager never keeps a destroyed activity alive.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    private View loadingView;
    private boolean loading;

    private ViewStateManager() {
    }

    public static ViewStateManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        if (current.get() != activity) {
            // The overlay belongs to the old activity's view tree, so it is detached before the
            // reference moves.
            removeLoadingView();
            current = new WeakReference<>(activity);
        }
    }

    public void unregister(Activity activity) {
        // Only the registered activity clears the state; a late unregister from an older activity
        // does nothing.
        if (current.get() == activity) {
            removeLoadingView();
            current = new WeakReference<>(null);
        }
    }

    public void showLoading() {
        loading = true;
        Activity activity = current.get();
        // The flag is set first, so a request made with no usable activity is still honoured by a
        // later refresh.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingView == null) {
            FrameLayout overlay = new FrameLayout(activity);
            // Clickable so touches do not reach the content underneath while loading.
            overlay.setClickable(true);
            ProgressBar progressBar = new ProgressBar(activity);
            overlay.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = overlay;
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void clear() {
        hideLoading();
        removeLoadingView();
    }

    public void release() {
        clear();
        current = new WeakReference<>(null);
    }

    private void removeLoadingView() {
        if (loadingView != null && loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        // Cleared even when there is no parent, so the next showLoading builds a fresh overlay.
        loadingView = null;
    }
}
