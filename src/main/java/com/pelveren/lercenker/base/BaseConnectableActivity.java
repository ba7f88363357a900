/*
 * Adds two event sources to an MVP activity and turns them into overridable hooks. A Wi-Fi network
 * request lives from onCreate to onDestroy and reports availability and loss to
 * onWifiConnectionChanged. A local receiver for UnifiedLink device notifications lives from
 * onStart to onStop and passes each notification code to onDeviceNotification. By default, losing
 * Wi-Fi disconnects the device link.
 */
package com.pelveren.lercenker.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;

import unnamed.OrientationUtils;

/**
 * The base activity for those connect to the device or control the device.
 * 1. Monitors Wi-Fi availability through a {@link ConnectivityManager.NetworkCallback}.
 * 2. Receives the device notifications broadcast by {@link UnifiedLink}.
 *
 * onWifiConnectionChanged(boolean)
 * onDeviceNotification(int)
 */
public abstract class BaseConnectableActivity<V, P extends AbsPresenter<V>> extends BaseMVPActivity<V, P> {

    private BroadcastReceiver deviceNotificationReceiver = null;

    private BroadcastReceiver connectivityReceiver = null;

    /**
     * Kept so the same callback can be unregistered in onDestroy or before a new request.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;

    /**
     * Builds the receiver only once; on later calls it unregisters the existing one first, so one
     * receiver is never registered twice.
     */
    private void registerDeviceNotificationReceiver() {
        if (deviceNotificationReceiver == null) {
            deviceNotificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && "unifiedlink_action_device_notification".equals(intent.getAction())) {
                        // A missing code reads as -1 and is dropped, so subclasses never see -1.
                        int notificationCode = intent.getIntExtra("unifiedlink_extra_notification_code", -1);
                        if (notificationCode != -1) {
                            onDeviceNotification(notificationCode);
                        }
                    }
                }
            };
        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceNotificationReceiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("unifiedlink_action_device_notification");
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceNotificationReceiver, filter);
    }

    /**
     * Requests any network with Wi-Fi transport; callbacks come for Wi-Fi only, not for mobile
     * data.
     */
    private void registerNetworkCallback() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    Logger.t("SampleApp").info("wifi connection available, os v.%d", Build.VERSION.SDK_INT);
                    // Runs on the ConnectivityManager callback thread, not the main thread, so
                    // overrides that touch views must switch threads.
                    onWifiConnectionChanged(true);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    Logger.t("SampleApp").info("wifi connection lost, os v.%d", Build.VERSION.SDK_INT);
                    onWifiConnectionChanged(false);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Logger.t("SampleApp").info("wifi connection unavailable, os v.%d", Build.VERSION.SDK_INT);
                }
            };
        } else if (connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (connectivityManager != null) {
            try {
                // From API 26 the request carries a 2000 ms timeout; if no Wi-Fi network matches
                // in that time, onUnavailable is called, which here only logs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    connectivityManager.requestNetwork(request, networkCallback, 2000);
                } else {
                    connectivityManager.requestNetwork(request, networkCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterDeviceNotificationReceiver() {
        if (deviceNotificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceNotificationReceiver);
            deviceNotificationReceiver = null;
        }
    }

    /**
     * The field is cleared only when the connectivity service was found, so with no service the
     * callback stays set.
     */
    private void unregisterNetworkCallback() {
        if (networkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                networkCallback = null;
            }
        }
    }

    /**
     * Passes 1 to OrientationUtils when unlocked and 0 when locked.
     */
    protected void setScreenLocked(boolean locked) {
        if (!locked) {
            OrientationUtils.setOrientation(this, 1);
        } else {
            OrientationUtils.setOrientation(this, 0);
        }
    }

    protected void onDeviceNotification(int notificationCode) {}

    /**
     * Default reaction: losing Wi-Fi disconnects UnifiedLink, and gaining it does nothing;
     * overrides that still want the disconnect must call super.
     */
    protected void onWifiConnectionChanged(boolean wifiConnected) {
        if (!wifiConnected) {
            UnifiedLink.getInstance().disconnect(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wi-Fi watching starts here and ends in onDestroy, so it keeps running while the activity
        // is stopped.
        registerNetworkCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Device notifications are received only between onStart and onStop.
        registerDeviceNotificationReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterDeviceNotificationReceiver();
    }
}
