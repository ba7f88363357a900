/*
 * Supplies animators that scale a view's X and Y together when it appears or disappears. The
 * reverse flag picks which pair of the four scale fields is used for each direction. Setters take
 * effect on the next animator created, since nothing is cached.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi(21)
public final class ScaleVisibilityAnimator implements AnimatorProvider{

    private float scaleNormal = 1.0f;
    private float scaleLarge = 1.1f;
    private float scaleSmall = 0.8f;
    private float scaleBase = 1.0f;

    /**
     * True with the no-argument constructor. With the defaults, reverse makes appear grow from 0.8
     * to 1.0 and disappear grow from 1.0 to 1.1. Otherwise appear shrinks from 1.1 to 1.0 and
     * disappear shrinks from 1.0 to 0.8.
     */
    private boolean reverse;
    private boolean disappearEnabled = true;

    public ScaleVisibilityAnimator() {
        this(true);
    }

    public ScaleVisibilityAnimator(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    @Nullable
    public Animator onAppear(@NonNull ViewGroup sceneRoot, @NonNull View view) {
        return reverse
                ? createScaleAnimator(view, scaleSmall, scaleBase)
                : createScaleAnimator(view, scaleLarge, scaleNormal);
    }

    @Override
    @Nullable
    public Animator onDisappear(@NonNull ViewGroup sceneRoot, @NonNull View view) {
        // Returning null means no disappear animation is supplied at all.
        if (!disappearEnabled) {
            return null;
        }
        return reverse
                ? createScaleAnimator(view, scaleNormal, scaleLarge)
                : createScaleAnimator(view, scaleBase, scaleSmall);
    }

    public float getScaleBase() {
        return scaleBase;
    }

    public float getScaleSmall() {
        return scaleSmall;
    }

    public float getScaleLarge() {
        return scaleLarge;
    }

    public float getScaleNormal() {
        return scaleNormal;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isDisappearEnabled() {
        return disappearEnabled;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setScaleBase(float scaleBase) {
        this.scaleBase = scaleBase;
    }

    public void setScaleSmall(float scaleSmall) {
        this.scaleSmall = scaleSmall;
    }

    public void setScaleLarge(float scaleLarge) {
        this.scaleLarge = scaleLarge;
    }

    public void setScaleNormal(float scaleNormal) {
        this.scaleNormal = scaleNormal;
    }

    public void setDisappearEnabled(boolean disappearEnabled) {
        this.disappearEnabled = disappearEnabled;
    }

    private static Animator createScaleAnimator(
            View view, float startScale, float endScale) {

        // Both axes use the same start and end values, so the view keeps its aspect ratio
        // throughout.
        return ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, startScale, endScale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, startScale, endScale));
    }
}
