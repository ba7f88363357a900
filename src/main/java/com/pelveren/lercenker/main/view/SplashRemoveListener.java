/*
 * Removes the system splash screen view once its exit animation ends; WelcomeActivity attaches it
 * to the slide-up animator it starts in exitSplash.
 */
package com.pelveren.lercenker.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.window.SplashScreenView;

class SplashRemoveListener extends AnimatorListenerAdapter {

    final WelcomeActivity activity;
    final SplashScreenView view;

    SplashRemoveListener(WelcomeActivity activity, SplashScreenView view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Runs only after the animator finishes, so the splash stays on screen for the whole
        // slide.
        view.remove();
    }
}
