/*
 * Maps the camera's mode numbers to shared WorkMode instances, so callers can compare a result
 * with the constants by reference. The second constructor argument is the parent mode's number, or
 * -1 for a top-level mode.
 */
package unnamed;

import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;

/**
 * The camera's work modes. Photo (0) and video (1) are top-level modes; timed photo (3) is a
 * child of photo and time-lapse (4) a child of video. NORMAL (2) is the camera's own idle mode.
 * {@link #current} is the mode the preview last showed.
 */
public class WorkModes {

    public static final WorkMode PHOTO = new WorkMode(0, -1);
    public static final WorkMode VIDEO = new WorkMode(1, -1);
    public static final WorkMode NORMAL = new WorkMode(2, -1);
    public static final WorkMode TIMED_CAPTURE = new WorkMode(3, 0);
    /**
     * An alias, not a second object, so TIMED_PHOTO == TIMED_CAPTURE holds.
     */
    public static final WorkMode TIMED_PHOTO = TIMED_CAPTURE;
    public static final WorkMode TIME_LAPSE = new WorkMode(4, 1);

    /**
     * A plain mutable static with no synchronization, starting as video.
     */
    public static WorkMode current = VIDEO;

    /**
     * The shared instance for a mode number; a number with no constant gets a new top-level mode.
     */
    public static WorkMode of(int mode) {
        switch (mode) {
            case 0:
                return PHOTO;
            case 1:
                return VIDEO;
            case 2:
                return NORMAL;
            case 3:
                return TIMED_CAPTURE;
            case 4:
                return TIME_LAPSE;
            default:
                // An unknown number gets a new object on every call, so two results for the same
                // number are never the same reference.
                return new WorkMode(mode, -1);
        }
    }
}
