package com.pelveren.android.corebase.unifiedlink.main;

import android.content.Context;

/**
 * Replacement for the maker's camera link library (work in progress: the camera issue fills it).
 */
public class UnifiedLink {

    private static UnifiedLink instance;

    private final Context context;

    private UnifiedLink(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new UnifiedLink(context);
    }

    public static UnifiedLink getInstance() {
        return instance;
    }
}
