package com.pelveren.android.corebase.download;

import android.content.Context;

/**
 * Replacement for the maker's download library (work in progress: the libs issue fills it).
 */
public class XDownload {

    private static final XDownload INSTANCE = new XDownload();

    private Context context;

    public static XDownload getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int timeoutSeconds, int maxRunning, String userAgent) {
        this.context = context.getApplicationContext();
    }
}
