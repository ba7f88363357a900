/*
 * Base activity for the app's MVP screens that ties app lifecycle and orientation into every
 * screen. From onCreate to onDestroy it listens for the application's foreground/background
 * broadcast and passes the flag to onAppStateChanged. When the orientation changes it sets the
 * full-screen window flag in landscape and clears it in portrait, reapplying the language in
 * portrait. It also registers with ViewStateManager.
 */
package com.pelveren.lercenker.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.common.mvp.AbsMVPActivity;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.application.LercenkerApplication;
import com.pelveren.xplayer.IOrientationChanged;

import unnamed.LanguageManager;
import unnamed.ViewStateManager;

public abstract class BaseMVPActivity<V, P extends AbsPresenter<V>> extends AbsMVPActivity<V, P> implements IOrientationChanged {

    private BroadcastReceiver appStateReceiver = null;

    /**
     * Creates the receiver once; if it already exists it is unregistered first so it is never
     * registered twice.
     */
    private void registerAppStateReceiver() {
        if (appStateReceiver == null) {
            appStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without the extra counts as false, i.e. background.
                    boolean appState = intent.getBooleanExtra(LercenkerApplication.EXTRA_APP_STATE, false);
                    onAppStateChanged(appState);
                }
            };
        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(appStateReceiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(LercenkerApplication.ACTION_APP_LIFECYCLE_CHANGED);
        LocalBroadcastManager.getInstance(this).registerReceiver(appStateReceiver, filter);
    }

    private void unregisterAppStateReceiver() {
        if (appStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(appStateReceiver);
            appStateReceiver = null;
        }
    }

    /**
     * Receives true when the app comes to the foreground and false when it goes to the background;
     * the default does nothing.
     */
    protected void onAppStateChanged(boolean newState) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait are handled; any other orientation value changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitOrientation();
            // Language is reapplied only on a change to portrait.
            LanguageManager.getInstance().applyLanguage(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerAppStateReceiver();
        // Registered here and again in onStart, but unregistered only in onDestroy.
        ViewStateManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewStateManager.getInstance().unregister(this);
        unregisterAppStateReceiver();
    }

    @Override
    public void onLandscapeOrientation() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets only the full-screen bit and leaves the other window flags as they are.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPortraitOrientation() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clears only the full-screen bit, e.g. flags with full screen and another bit set keep
        // the other bit.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViewStateManager.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Applies the window flag for the current orientation without waiting for a configuration
     * change; unlike onConfigurationChanged it does not reapply the language in portrait.
     */
    public final void updateOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitOrientation();
        }
    }
}
