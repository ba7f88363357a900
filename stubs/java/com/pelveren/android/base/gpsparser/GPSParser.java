package com.pelveren.android.base.gpsparser;

import android.content.Context;

/**
 * Replacement for the maker's GPS track parser (work in progress: the libs issue fills it).
 */
public class GPSParser {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
