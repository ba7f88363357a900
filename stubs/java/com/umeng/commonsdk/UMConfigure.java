package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK, which no registry serves: it talks to no server.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    /**
     * Ignored; Umeng's SDK switches its debug log with this.
     */
    public static void setLogEnabled(boolean enabled) {
    }
}
