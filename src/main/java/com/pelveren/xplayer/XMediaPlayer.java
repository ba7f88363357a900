/*
 * Engines subclass this class and call its protected notify methods from their own callbacks. Each
 * notify runs at once when already on the main thread and is otherwise posted to the main looper,
 * so listeners always run on the UI thread. The listener fields are read when the event runs, so a
 * listener set after an event was posted still receives it. cancelEvents drops posted events, and
 * postError delivers errors found inside a call after that call returns.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the player engines. It keeps the listeners and hands every engine event to them on
 * the main thread, and starts playback by itself on prepared when asked to.
 */
public abstract class XMediaPlayer implements IXMediaPlayer {
    /**
     * These equal the platform MediaPlayer's what and extra values for an unknown error and an I/O
     * failure.
     */
    protected static final int MEDIA_ERROR_UNKNOWN = 1;
    protected static final int MEDIA_ERROR_IO = -1004;

    protected final Context context;
    /**
     * Bound to the main looper, so posted events run on the UI thread whichever thread posted
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when the prepared event runs, not when prepare was called.
     */
    private boolean startOnPrepared = false;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnSeekCompleteListener seekCompleteListener;

    protected XMediaPlayer(Context context) {
        this.context = context;
    }

    /**
     * When true, the player plays as soon as it is prepared, before the prepared listener runs.
     */
    public void setStartOnPrepared(boolean startOnPrepared) {
        this.startOnPrepared = startOnPrepared;
    }

    /**
     * A path with no scheme is a local file.
     */
    @Override
    public void setDataSource(String path) {
        // Both overloads end in the Context and Uri one, which each engine implements.
        setDataSource(context, Uri.parse(path));
    }

    @Override
    public boolean snapshot(Bitmap bitmap) {
        // The engines draw straight into the display surface and hand no frames back.
        return false;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    /**
     * Drops the events not yet handed on; the engines call it on release.
     */
    protected void cancelEvents() {
        // A null token removes every pending message and runnable on this handler, including
        // posted errors.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void runOnMain(Runnable event) {
        // On the main thread the event runs inline, so it happens before the notify call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.run();
        } else {
            mainHandler.post(event);
        }
    }

    protected void notifyPrepared() {
        runOnMain(() -> {
            if (startOnPrepared) {
                play();
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        });
    }

    protected void notifyCompletion() {
        runOnMain(() -> {
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        });
    }

    protected boolean notifyInfo(int what, int extra) {
        runOnMain(() -> {
            if (infoListener != null) {
                infoListener.onInfo(this, what, extra);
            }
        });
        // Returns true without waiting for the listener, whose own result is ignored.
        return true;
    }

    /**
     * The error is always handled here, so the engine does not report a completion after it.
     */
    protected boolean notifyError(int what, int extra) {
        runOnMain(() -> {
            if (errorListener != null) {
                // The listener's return value is dropped because the event may run after
                // notifyError has already returned.
                errorListener.onError(this, what, extra);
            }
        });
        return true;
    }

    /**
     * For errors found in a call rather than reported by the engine: told after the call returns,
     * as an engine would.
     */
    protected void postError(int what, int extra) {
        // Always posted, even from the main thread, so the error arrives after the caller returns;
        // notifyError then runs it inline on the main thread.
        mainHandler.post(() -> notifyError(what, extra));
    }

    protected void notifyBufferingUpdate(int percent) {
        runOnMain(() -> {
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(this, percent);
            }
        });
    }

    protected void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        runOnMain(() -> {
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
            }
        });
    }

    protected void notifySeekComplete() {
        runOnMain(() -> {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(this);
            }
        });
    }
}
