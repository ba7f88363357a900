package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK's start-up (com.baidu.mapapi.SDKInitializer): the user's privacy
 * consent must come first, and a MapView can only be built after initialize.
 */
public class SDKInitializer {

    private static boolean agreePrivacy;
    private static Context appContext;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("privacy not agreed: call setAgreePrivacy(context, true) first");
        }
        appContext = context.getApplicationContext();
    }

    /**
     * For the map package: whether initialize has run.
     */
    public static boolean isInitialized() {
        return appContext != null;
    }
}
