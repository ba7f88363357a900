/*
 * Gives an MVP fragment the device notification part of the connectable activity. A local receiver
 * for UnifiedLink device notifications is registered in onStart and removed in onStop, and each
 * valid code is passed to onDeviceNotification.
 */
package com.pelveren.lercenker.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.common.mvp.AbsPresenter;

public abstract class BaseDeviceNotificationFragment<V, P extends AbsPresenter<V>> extends BaseMVPFragment<V, P> {

    private BroadcastReceiver deviceNotificationReceiver = null;

    /**
     * Builds the receiver once and re-registers it on later calls; registration calls
     * getContext(), so the fragment must be attached, which holds in onStart.
     */
    private void registerDeviceNotificationReceiver() {
        if (deviceNotificationReceiver == null) {
            deviceNotificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && "unifiedlink_action_device_notification".equals(intent.getAction())) {
                        // A missing code reads as -1 and is dropped.
                        int notificationCode = intent.getIntExtra("unifiedlink_extra_notification_code", -1);
                        if (notificationCode != -1) {
                            onDeviceNotification(notificationCode);
                        }
                    }
                }
            };
        } else if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deviceNotificationReceiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("unifiedlink_action_device_notification");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(deviceNotificationReceiver, filter);
    }

    private void unregisterDeviceNotificationReceiver() {
        if (deviceNotificationReceiver != null) {
            // Runs from onStop, while the fragment is still attached, so getContext() is not null
            // here.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deviceNotificationReceiver);
            deviceNotificationReceiver = null;
        }
    }

    /**
     * Called only between onStart and onStop with a code other than -1; the default does nothing.
     */
    protected void onDeviceNotification(int notificationCode) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerDeviceNotificationReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterDeviceNotificationReceiver();
    }
}
