/*
 * Static lookups from an app language code to the mipmap id of each overlay picture. Each has an
 * English and a Chinese version, so every method makes the same choice through english. The frame
 * and refresh variants are the counterparts of the plain icons.
 */
package unnamed;

import com.pelveren.lercenker.R;

/**
 * The overlay's pictures that carry words, by app language (1 English, else Chinese). The "frame"
 * and "refresh" pictures are the ones burned into the video.
 */
public class ImageResources {

    private static boolean english(int language) {
        // Only 1 selects English; any other value, including 0 or an unknown code, falls back to
        // Chinese.
        return language == 1;
    }

    public static int getSpeedBackground(int language) {
        return english(language) ? R.mipmap.ic_sr_speed_bg_en : R.mipmap.ic_sr_speed_bg_zh;
    }

    public static int getAcceleratedIcon(int language) {
        return english(language) ? R.mipmap.ic_sr_aspeed_en : R.mipmap.ic_sr_aspeed_zh;
    }

    public static int getAcceleratedFrameIcon(int language) {
        // The frame version of the acceleration icon, kept apart from the on-screen icon above.
        return english(language) ? R.mipmap.ic_sr_aspeed_frame_en : R.mipmap.ic_sr_aspeed_frame_zh;
    }

    public static int getAltitudeIcon(int language) {
        return english(language) ? R.mipmap.ic_sr_altitude_en : R.mipmap.ic_sr_altitude_zh;
    }

    public static int getAltitudeFrameIcon(int language) {
        return english(language) ? R.mipmap.ic_sr_altitude_frame_en : R.mipmap.ic_sr_altitude_frame_zh;
    }

    public static int trackResId(int language) {
        return english(language) ? R.mipmap.ic_sr_track_en : R.mipmap.ic_sr_track_zh;
    }

    public static int trackRefreshResId(int language) {
        // The refresh version of the track picture, paired with trackResId.
        return english(language) ? R.mipmap.ic_sr_track_frame_en : R.mipmap.ic_sr_track_frame_zh;
    }

    public static int steeringResId(int language) {
        return english(language) ? R.mipmap.ic_sr_steering_en : R.mipmap.ic_sr_steering_zh;
    }

    public static int getLanguageResId(int language) {
        // Despite its name, this returns the language-specific report picture.
        return english(language) ? R.mipmap.ic_sr_report_en : R.mipmap.ic_sr_report_zh;
    }
}
