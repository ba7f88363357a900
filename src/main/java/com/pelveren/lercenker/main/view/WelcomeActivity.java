/*
 * Entry screen that closes itself when an existing task is brought to the front; otherwise it
 * shows its layout, starts UpdateService and, on Android 12 and later, replaces the system splash
 * exit with a slide-up animation. onStart schedules a redirect to HomeActivity two seconds later,
 * and onStop cancels that redirect and finishes the activity, so leaving the screen early skips
 * the redirect and the screen is never shown again. Back presses are swallowed.
 */
package com.pelveren.lercenker.main.view;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.window.SplashScreenView;

import androidx.annotation.NonNull;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;
import com.pelveren.lercenker.main.service.UpdateService;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.DefaultContract;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseMVPActivity<DefaultContract.View, DefaultPresenter>
        implements DefaultContract.View {

    /**
     * 定时器
     */
    private Timer timer;
    /**
     * 定时执行的任务
     */
    private TimerTask redirectTask;

    @NonNull
    @Override
    protected DefaultPresenter createPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 如果activity是被带到前台的，则关闭activity
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning before setContentView means this copy shows no layout and does not start
            // UpdateService a second time.
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        startService(new Intent(this, UpdateService.class));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // getSplashScreen exists only from API 31 (S), so older devices keep the default
            // splash exit.
            getSplashScreen().setOnExitAnimationListener(this::exitSplash);
        }
    }

    /**
     * 启动页动画
     */
    private void exitSplash(SplashScreenView surfaceView) {
        // Moves the splash from 0 up by its own height, e.g. a 2400 px tall view ends at
        // translationY -2400, just off the top edge.
        ObjectAnimator animator = ObjectAnimator.ofFloat(surfaceView, View.TRANSLATION_Y,
                0, -surfaceView.getHeight());
        // The anticipate curve first moves slightly the other way before sliding up over the 500
        // ms.
        animator.setInterpolator(new AnticipateInterpolator());
        animator.setDuration(500L);
        animator.addListener(new SplashRemoveListener(this, surfaceView));
        animator.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new Timer is made on every start because onStop cancels the old one, and a cancelled
        // java.util.Timer cannot schedule again.
        timer = new Timer();
        redirectTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not the main thread.
                startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
            }
        };

        timer.schedule(redirectTask, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancelling here, before the 2000 ms pass, stops the pending redirect; finish then makes
        // this screen one-shot.
        timer.cancel();
        timer = null;

        redirectTask.cancel();
        redirectTask = null;

        finish();
    }

    /**
     * Left empty so the back key cannot leave the screen before the redirect.
     */
    @Override
    public void onBackPressed() {
        // 启动页不可主动退出
    }
}
