/*
 * Static unit conversions that read density and scaledDensity from the context's resources each
 * time they are called.
 */
package unnamed;

import android.content.Context;

/**
 * Converts between dp, sp and pixels with the context's display metrics.
 */
public final class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5f before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 + 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
