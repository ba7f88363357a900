/*
 * Reads the connectivity-change broadcast and passes the Wi-Fi state of its NetworkInfo to the
 * given activity's onWifiConnectionChanged. Changes on mobile and other network types are ignored.
 */
package com.pelveren.lercenker.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.pelveren.android.base.logger.Logger;

class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * onWifiConnectionChanged is protected, which this class can call because it sits in the same
     * package.
     */
    final BaseConnectableActivity activity;

    ConnectivityReceiver(BaseConnectableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Broadcasts without network info are dropped.
            if (networkInfo == null) {
                return;
            } else if ("WIFI".equals(networkInfo.getTypeName())) {
                // Any state other than CONNECTED, e.g. CONNECTING or DISCONNECTED, is reported as
                // false, which by default disconnects UnifiedLink.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    Logger.t("SampleApp").info("wifi connected, os v.%d", Build.VERSION.SDK_INT);
                    activity.onWifiConnectionChanged(true);
                } else {
                    Logger.t("SampleApp").info("wifi new state: %s, os v.%d", networkInfo.getState(), Build.VERSION.SDK_INT);
                    activity.onWifiConnectionChanged(false);
                }
            } else if ("MOBILE".equals(networkInfo.getTypeName())) {
                // mobile network changes are ignored
            }
        }
    }
}
