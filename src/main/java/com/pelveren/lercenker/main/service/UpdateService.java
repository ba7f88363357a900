/*
 * Runs as a started, unbound service that checks for a newer app release each time NetworkManager
 * reports a network of type 1 or 2. The network callback moves the check off the calling thread
 * and fetches the newest-version JSON over the reported network. It parses the reply into
 * UpdateInfo and posts it on FileEventBus only when its version name is newer than the hard-coded
 * current one. Callbacks are registered in onCreate and dropped in onDestroy, so checks happen
 * only while the service exists.
 */
package com.pelveren.lercenker.main.service;

import android.app.Service;
import android.content.Intent;
import android.net.Network;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.pelveren.android.corebase.parser.GsonParser;
import com.pelveren.lercenker.common.entity.UpdateInfo;

import unnamed.NetworkManager;
import unnamed.NetworkUtils;
import unnamed.FileEventBus;
import unnamed.OptionValueParser;
import unnamed.ThreadHelper;

public class UpdateService extends Service {

    /**
     * One callback instance serves both registered network types, and a check runs on every
     * availability event, so repeated events can post the same UpdateInfo more than once.
     */
    private final NetworkManager.Callback networkCallback = new NetworkManager.Callback() {
        @Override
        public void onNetworkAvailable(int networkType, Network network) {
            // httpGet returns its result directly, so the request is handed to a background thread
            // instead of running on whichever thread delivers the event.
            ThreadHelper.runOnBackground(() -> checkUpdate(networkType, network));
        }

        @Override
        public void onNetworkLost(int networkType, Network network) {

        }

        private void checkUpdate(int networkType, Network network) {
            String url = getBaseUrl() + "/app_base/api/v1/platforms/1/apps/iZeekerTour/versions/newest";
            String result = null;
            // Type 1 binds the request to the reported Network. Type 2 uses the default route (a
            // null network) and is skipped while Wi-Fi is connected, which leaves result null.
            if (networkType == 1) {
                result = NetworkUtils.httpGet(url, network);
            } else {
                try {
                    // mobile network is only used when no Wi-Fi is connected
                    if (networkType == 2 && !NetworkUtils.isWifiConnected(UpdateService.this)) {
                        result = NetworkUtils.httpGet(url, null);
                    }
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }

            // An empty or null response ends the check silently, and so do a null parse result,
            // missing data or a version name that is not newer.
            if (!TextUtils.isEmpty(result)) {
                UpdateInfo updateInfo = new GsonParser().parse(result, UpdateInfo.class);
                if (updateInfo != null && updateInfo.getData() != null &&
                        OptionValueParser.isNewerVersion(updateInfo.getData().getVersionName(), "1.0.8")) {
                    FileEventBus.getInstance().post(updateInfo);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself is registered first, then the same callback is added for types 1 and
        // 2.
        NetworkManager.getInstance().register(this);
        NetworkManager.getInstance().registerCallback(1, networkCallback);
        NetworkManager.getInstance().registerCallback(2, networkCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkManager.getInstance().unregisterAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so clients cannot bind to it.
        return null;
    }

    @Keep
    private String getBaseUrl() {
        // The update host can be overridden through a JVM system property, and the literal is used
        // when the property is unset.
        return System.getProperty("lercenker.update.url", "http://203.0.113.10:8864");
    }
}
