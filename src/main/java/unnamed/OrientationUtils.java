package unnamed;

import android.app.Activity;

/**
 * Requests a screen orientation for an activity.
 */
public class OrientationUtils {

    /**
     * @param orientation an ActivityInfo.SCREEN_ORIENTATION_* value: 0 landscape, 1 portrait
     */
    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
