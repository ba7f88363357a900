package com.pelveren.android.corebase.download;

/**
 * Replacement for the maker's download library: what a {@link Task} reports, always on the main
 * thread.
 */
public interface TaskListener {

    void onStart();

    void onProgress(long current, long total);

    void onSuccess();

    void onFailure(Throwable e);

    void onCancel();

    void onPause();
}
