/*
 * Sets up the process at start: device link, GPS parsing, two log adapters, app services,
 * downloads, toasts, Umeng analytics and the map library, then WebView's per-process data
 * directory. The class also observes the whole-process lifecycle and sends a local broadcast each
 * time the app comes to the foreground or goes to the background. Activities listen for that
 * broadcast. An activity-lifecycle callback reapplies the chosen language whenever an activity is
 * created, started or stopped.
 */
package com.pelveren.lercenker.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.base.gpsparser.GPSParser;
import com.pelveren.android.base.logger.AndroidLogAdapter;
import com.pelveren.android.base.logger.DiskLogAdapter;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.map.base.XMap;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppManager;
import unnamed.AppToastStyle;
import unnamed.LanguageManager;
import unnamed.LogPathHelper;
import unnamed.PreferenceStore;
import unnamed.ToastUtils;

public class LercenkerApplication extends Application implements DefaultLifecycleObserver {

    /**
     * Also used as the WebView data directory suffix when a process name comes back empty.
     */
    private static final String LOG_TAG = "sampleapp";

    /**
     * Sent through LocalBroadcastManager from onResume with EXTRA_APP_STATE true and from onStop
     * with false, so receivers must be registered with LocalBroadcastManager, not with the
     * context.
     */
    public static final String ACTION_APP_LIFECYCLE_CHANGED = "application_lifecycle_changed";
    public static final String EXTRA_APP_STATE = "extra_app_state";

    public static boolean appDebugFlag = false;

    public static boolean appForeground = true;

    public static boolean exitRequested = false;

    /**
     * Language is applied on create, start and stop; the other activity callbacks do nothing.
     */
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            LanguageManager.getInstance().applyLanguage(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            LanguageManager.getInstance().applyLanguage(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {

        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {

        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            LanguageManager.getInstance().applyLanguage(activity);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }
    };

    /**
     * Collects the names of the running app processes whose pid equals this process's pid, so in
     * practice it yields this process's own name; with a null context it returns an empty list.
     */
    private List<String> getRunningProcessNames(Context context) {
        List<String> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                result.add(procInfo.processName);
            }
        }
        return result;
    }

    /**
     * On Android 9 and later, gives WebView a separate data directory in every process other than the main one.
     */
    private void setWebViewDataDirectorySuffix(@Nullable Context context) {
        if (context == null) {
            return;
        }
        // WebView.setDataDirectorySuffix exists only from API 28; every process whose name is not
        // the main package name gets its own name as suffix, e.g. a process named with a ":remote"
        // ending stores WebView data apart from the main process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            List<String> processNames = getRunningProcessNames(context);
            for (String processName : processNames) {
                if (!"com.example.sampleapp".equals(processName)) {
                    if (TextUtils.isEmpty(processName)) {
                        processName = LOG_TAG;
                    }
                    // The suffix has to be set before WebView is first used in this process,
                    // otherwise the platform throws IllegalStateException.
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        }
        // Creating and at once destroying a WebView starts WebView up now, after any suffix was
        // set; failures are logged and do not stop application start-up.
        try {
            WebView webView = new WebView(context);
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.t("SampleApp").error(e,"");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The device link and GPS parser are set up before anything else in the process.
        UnifiedLink.init(this);
        GPSParser.init(this);
        // Registers this object for the process-wide lifecycle, which drives the onStart,
        // onResume, onPause and onStop overrides below.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // log init
        Logger.addLogAdapter(AndroidLogAdapter.newBuilder()
                .tag("SampleApp")
                .loggable((level, message) -> isLogLoggable(level, message))
                .build());
        // Console output takes every level, while the disk adapter keeps only ERROR and above (see
        // isDiskLogLoggable) in the folder from LogPathHelper.
        Logger.addLogAdapter(DiskLogAdapter.newBuilder()
                .tag("SampleApp")
                .loggable((level, message) -> isDiskLogLoggable(level, message))
                .logFolderPath(LogPathHelper.getLogFolderPath(this))
                .build());
        AppManager.getInstance().init(this);
        PreferenceStore.getInstance().init(this);
        XDownload.getInstance().init(this, 15, 3, "");
        // From here on, every new activity gets the language callbacks above.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        ToastUtils.init(this);
        ToastUtils.setStyle(new AppToastStyle());
        // Toasts sit at the bottom, centred, lifted 200 px from the edge.
        ToastUtils.setGravity(Gravity.BOTTOM, 0, 200);
        // Umeng needs preInit before init; both pass null where Umeng allows a null app key and
        // channel.
        UMConfigure.preInit(this, null, null);
        UMConfigure.init(
                getApplicationContext(),
                UMConfigure.DEVICE_TYPE_PHONE,
                null
        );
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        XMap.initialize(this);
        // Runs last, after every library that might touch WebView has been set up.
        setWebViewDataDirectorySuffix(this);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        Logger.t("SampleApp").info("on application pause");
    }

    /**
     * Process-level resume, after the first activity of the app resumes; broadcasts true as the
     * app state.
     */
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Logger.t("SampleApp").info("on application resume");
        Intent intent = new Intent(ACTION_APP_LIFECYCLE_CHANGED);
        intent.putExtra(EXTRA_APP_STATE, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Logger.t("SampleApp").info("on application start");
    }

    /**
     * Process-level stop, after the last visible activity stops; broadcasts false as the app
     * state.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Logger.t("SampleApp").info("on application stop");
        Intent intent = new Intent(ACTION_APP_LIFECYCLE_CHANGED);
        intent.putExtra(EXTRA_APP_STATE, false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private static boolean isLogLoggable(int level, String message) {
        return true;
    }

    /**
     * Keeps ERROR and ASSERT only, e.g. a WARN message (level 5) is dropped while an ERROR (level
     * 6) is written.
     */
    private static boolean isDiskLogLoggable(int level, String message) {
        return level >= Log.ERROR;
    }

}
