package com.pelveren.android.corebase.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * Replacement for the maker's download library: one download of an http or file URL to a target
 * path. start() queues it for a free slot of {@link XDownload}'s pool (and resumes a paused or
 * failed one from the bytes already written: http by a Range request, files by skipping);
 * pause() keeps the partial file; cancel() deletes it. The listener hears of every change on the
 * main thread.
 */
public class Task {

    /** Built, never started. */
    private static final int STATE_WAITING = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_SUCCESS = 3;
    /** Started, waiting for a free download slot. */
    private static final int STATE_QUEUED = 4;
    private static final int STATE_FAILED = 5;
    private static final int STATE_CANCELED = 6;

    private static final int STOP_NONE = 0;
    private static final int STOP_PAUSE = 1;
    private static final int STOP_CANCEL = 2;

    private final XDownload owner;
    private final String tag;
    private final String url;
    private final String target;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile TaskListener listener;
    private volatile int state = STATE_WAITING;
    private volatile long current;
    private volatile long total;
    private int stop = STOP_NONE;
    private Object currentRun;
    private Future<?> future;

    Task(XDownload owner, String tag, String url, String target) {
        this.owner = owner;
        this.tag = tag;
        this.url = url;
        this.target = target;
    }

    public String getTag() {
        return tag;
    }

    public String getTarget() {
        return target;
    }

    public long getCurrent() {
        return current;
    }

    /** The size of the whole file, 0 while not known. */
    public long getTotal() {
        return total;
    }

    public int getState() {
        return state;
    }

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Queues the task, or resumes it when paused or failed. False when it is already queued or
     * running, done or cancelled.
     */
    public synchronized boolean start() {
        if (state != STATE_WAITING && state != STATE_PAUSED && state != STATE_FAILED) {
            return false;
        }
        final Object token = new Object();
        currentRun = token;
        stop = STOP_NONE;
        state = STATE_QUEUED;
        future = owner.executor().submit(() -> download(token));
        return true;
    }

    /** Stops a queued or running task, keeping what it has written. */
    public synchronized void pause() {
        if (state == STATE_QUEUED) {
            future.cancel(false);
            currentRun = null;
            state = STATE_PAUSED;
            post(TaskListener::onPause);
        } else if (state == STATE_RUNNING) {
            stop = STOP_PAUSE;
        }
    }

    /**
     * Stops the task for good and deletes its partial file. A running task stops at its next
     * block; {@code interrupt} also interrupts its thread.
     */
    public synchronized void cancel(boolean interrupt) {
        if (state == STATE_RUNNING) {
            stop = STOP_CANCEL;
            if (interrupt && future != null) {
                future.cancel(true);
            }
            return;
        }
        if (state == STATE_SUCCESS || state == STATE_CANCELED) {
            return;
        }
        if (future != null) {
            future.cancel(false);
        }
        currentRun = null;
        state = STATE_CANCELED;
        current = 0;
        new File(target).delete();
        post(TaskListener::onCancel);
    }

    private synchronized boolean stopRequested() {
        return stop != STOP_NONE;
    }

    private void download(Object token) {
        synchronized (this) {
            if (currentRun != token) {
                return;
            }
            state = STATE_RUNNING;
        }
        post(TaskListener::onStart);

        File file = new File(target);
        Throwable error = null;
        boolean complete = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long offset = file.exists() ? file.length() : 0;
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(owner.timeoutMillis());
            connection.setReadTimeout(owner.timeoutMillis());
            long length;
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                if (!TextUtils.isEmpty(owner.userAgent())) {
                    http.setRequestProperty("User-Agent", owner.userAgent());
                }
                if (offset > 0) {
                    http.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = http.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    offset = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                in = http.getInputStream();
                length = http.getContentLengthLong();
                total = length < 0 ? 0 : offset + length;
            } else {
                in = connection.getInputStream();
                length = connection.getContentLengthLong();
                total = length < 0 ? 0 : length;
                long skipped = 0;
                while (skipped < offset) {
                    long n = in.skip(offset - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
                offset = skipped;
            }
            out = new FileOutputStream(file, offset > 0);
            current = offset;
            final long start = current;
            final long size = total;
            post(l -> l.onProgress(start, size));

            byte[] buffer = new byte[64 * 1024];
            long lastPost = System.nanoTime();
            while (!stopRequested()) {
                int n = in.read(buffer);
                if (n == -1) {
                    complete = true;
                    break;
                }
                out.write(buffer, 0, n);
                current += n;
                long now = System.nanoTime();
                if (now - lastPost >= 200_000_000L) {
                    lastPost = now;
                    final long c = current;
                    final long t = total;
                    post(l -> l.onProgress(c, t));
                }
            }
        } catch (Throwable e) {
            error = e;
        } finally {
            close(in);
            close(out);
        }

        synchronized (this) {
            currentRun = null;
            if (stop == STOP_CANCEL) {
                state = STATE_CANCELED;
                current = 0;
                file.delete();
                post(TaskListener::onCancel);
            } else if (complete) {
                if (total <= 0) {
                    total = current;
                }
                final long c = current;
                final long t = total;
                state = STATE_SUCCESS;
                post(l -> l.onProgress(c, t));
                post(TaskListener::onSuccess);
            } else if (stop == STOP_PAUSE) {
                state = STATE_PAUSED;
                post(TaskListener::onPause);
            } else {
                state = STATE_FAILED;
                final Throwable e = error != null ? error : new IOException("download stopped");
                post(l -> l.onFailure(e));
            }
            stop = STOP_NONE;
        }
    }

    private void post(Consumer<TaskListener> call) {
        handler.post(() -> {
            TaskListener l = listener;
            if (l != null) {
                call.accept(l);
            }
        });
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public String toString() {
        return "Task{tag=" + tag + ", url=" + url + ", target=" + target + ", state=" + state
                + ", " + current + "/" + total + '}';
    }
}
