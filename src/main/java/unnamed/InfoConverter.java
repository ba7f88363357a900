/*
 * Static helpers for the per-second lists behind the GPS overlay, sharing no state. They slice a
 * clip's fixes by second, normalise headings in place and derive acceleration from successive
 * speeds. The rest empty a list or delete a file, and skip null input.
 */
package unnamed;

import com.pelveren.android.base.gpsparser.RMCInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List helpers of the GPS overlay: one fix a second, index = second of the video.
 */
public class InfoConverter {

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * The fixes of the clip from second fromSec up to (not including) second toSec, as a new list;
     * empty when the range holds none.
     */
    public static List<RMCInfo> subList(List<RMCInfo> infos, int fromSec, int toSec) {
        List<RMCInfo> result = new ArrayList<>();
        if (infos == null) {
            return result;
        }
        // Both bounds are clamped to the list. For 10 fixes, subList(infos, -3, 25) copies indices
        // 0..9, while a window wholly past the end (12..15) or a reversed one leaves the result
        // empty instead of throwing.
        int from = Math.max(fromSec, 0);
        int to = Math.min(toSec, infos.size());
        if (from < to) {
            result.addAll(infos.subList(from, to));
        }
        return result;
    }

    public static void clear(List<RMCInfo> infos) {
        if (infos != null) {
            infos.clear();
        }
    }

    /**
     * Brings every heading into 0..360 degrees, in place; a heading that is no number becomes 0
     * (no heading).
     */
    public static void prepareAngles(List<Float> angles) {
        for (int i = 0; i < angles.size(); i++) {
            Float angle = angles.get(i);
            // Adding 360 before the second modulo lifts negative remainders: -90 gives (-90 + 360)
            // % 360 = 270, and 725 gives 5. The list itself must not be null, though null elements
            // are fine.
            angles.set(i, angle == null || angle.isNaN() ? 0f : ((angle % 360f) + 360f) % 360f);
        }
    }

    /**
     * The acceleration in m/s² at each fix, from the speed change since the fix before (speeds in
     * km/h, one second apart): positive when speeding up, negative when braking; 0 at the first fix.
     */
    public static List<Float> toAccelerationValues(List<RMCInfo> infos) {
        List<Float> values = new ArrayList<>();
        if (infos == null) {
            return values;
        }
        for (int i = 0; i < infos.size(); i++) {
            // The km/h difference divided by 3.6 is m/s over the one-second step. For example, 36
            // to 54 km/h gives 18 / 3.6 = 5.
            values.add(i == 0 ? 0f : (infos.get(i).getSpeed() - infos.get(i - 1).getSpeed()) / 3.6f);
        }
        return values;
    }

    public static void deleteFile(String path) {
        if (path != null) {
            // The boolean from delete is ignored, so a missing or undeletable file passes
            // silently.
            new File(path).delete();
        }
    }
}
