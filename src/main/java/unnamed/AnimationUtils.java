/*
 * Clamped linear interpolation used by visibility animators.
 */
package unnamed;

/**
 * Interpolation helpers of the visibility animators.
 */
public class AnimationUtils {

    /**
     * startValue before startFraction, endValue after endFraction, linear in between.
     */
    public static float lerp(float startValue, float endValue, float startFraction, float endFraction, float fraction) {
        if (fraction < startFraction) {
            return startValue;
        }
        if (fraction > endFraction) {
            return endValue;
        }
        // Example: lerp(0, 100, 0.2, 0.6, 0.4) gives 0 + 100 * 0.2 / 0.4 = 50; a fraction of 0.1
        // gives 0 and 0.7 gives 100.
        return startValue + (endValue - startValue) * (fraction - startFraction) / (endFraction - startFraction);
    }
}
