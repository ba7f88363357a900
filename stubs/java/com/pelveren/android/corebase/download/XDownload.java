package com.pelveren.android.corebase.download;

import android.content.Context;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the maker's download library: builds {@link Task}s that download an http or
 * file URL to a path, and runs them on a pool of at most the configured number of threads.
 */
public class XDownload {

    private static final XDownload INSTANCE = new XDownload();

    private int timeoutSeconds = 15;
    private int maxRunning = 3;
    private String userAgent = "";
    private ExecutorService executor;

    public static XDownload getInstance() {
        return INSTANCE;
    }

    /**
     * @param timeoutSeconds connect and read timeout of each request
     * @param maxRunning     how many tasks download at once; further started tasks wait
     * @param userAgent      User-Agent header of http requests, none when empty
     */
    public synchronized void init(Context context, int timeoutSeconds, int maxRunning, String userAgent) {
        this.timeoutSeconds = timeoutSeconds;
        this.maxRunning = maxRunning;
        this.userAgent = userAgent;
        if (executor != null) {
            executor.shutdown();
        }
        executor = null;
    }

    /**
     * A task named {@code name} that downloads {@code url} to {@code savePath}, not yet started.
     * Null when the url or path is missing or the url is not one a URL connection can open.
     */
    public Task buildTask(String name, String url, String savePath, TaskListener listener) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            return null;
        }
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
        Task task = new Task(this, name, url, savePath);
        task.setListener(listener);
        return task;
    }

    synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(1, maxRunning), runnable -> {
                Thread thread = new Thread(runnable, "XDownload");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }

    int timeoutMillis() {
        return timeoutSeconds * 1000;
    }

    String userAgent() {
        return userAgent;
    }
}
