/*
 * Contract for supplying the animator that runs when a view enters or leaves a scene root; a null
 * return means that change has no animator.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Gives the animator a view appears or disappears with.
 */
public interface AnimatorProvider {
    @Nullable
    Animator onAppear(@NonNull ViewGroup sceneRoot, @NonNull View view);

    @Nullable
    Animator onDisappear(@NonNull ViewGroup sceneRoot, @NonNull View view);
}
