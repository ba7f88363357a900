/*
 * Maps a flag to the activity's requested orientation. Any value other than 0, not only 1, clears
 * the lock and hands the choice back to the system.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Locks or frees an activity's screen orientation.
 */
public class OrientationUtils {

    /**
     * @param orientation 0 keeps the current orientation, 1 follows the sensor again
     */
    public static void setOrientation(Activity activity, int orientation) {
        if (orientation == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
