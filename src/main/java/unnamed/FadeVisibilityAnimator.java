/*
 * Supplies fade animators for views appearing and disappearing. Each one is a plain 0-to-1
 * ValueAnimator whose update listener sets the view's alpha through AnimationUtils.lerp. The alpha
 * field only affects the appear animation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi(21)
public final class FadeVisibilityAnimator implements AnimatorProvider{

    /**
     * Passed as the end percent of the appear window only; the disappear animation always uses the
     * full 0-to-1 window.
     */
    private float alpha = 1f;


    @Override
    @Nullable
    public Animator onAppear(@NonNull ViewGroup sceneRoot, @NonNull View view) {
        return createFadeAnimator(view, 0, 1, 0, alpha);
    }

    @Override
    @Nullable
    public Animator onDisappear(@NonNull ViewGroup sceneRoot, @NonNull final View view) {
        return createFadeAnimator(view, 1, 0, 0, 1);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    private static Animator createFadeAnimator(final View view,
                                               final float startValue, final float endValue,
                                               @FloatRange(from = 0, to = 1) float animationStartPercent,
                                               @FloatRange(from = 0, to = 1) float animationEndPercent) {
        // The animator does not target the view itself; the listener captures the view and applies
        // the value on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(AnimationUtils.lerp(
                        startValue,
                        endValue,
                        animationStartPercent,
                        animationEndPercent,
                        value
                ));
            }
        });
        return valueAnimator;
    }
}
