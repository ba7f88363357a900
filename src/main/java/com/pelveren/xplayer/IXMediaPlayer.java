/*
 * Defines the common player contract: source setup, preparing, playback control, output surface,
 * snapshot, and seven listener setters, with each listener receiving the player that raised the
 * event.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * A media player: the engines (XMediaPlayer and its subclasses) and the views that wrap one
 * implement it. Times are in milliseconds.
 */
public interface IXMediaPlayer {

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void play();

    void pause();

    void stop();

    void prepare();

    void prepareAsync();

    void release();

    void reset();

    /**
     * Takes a long, but XAndroidMediaPlayer narrows it to int for the platform player.
     */
    void seekTo(long ms);

    /**
     * XMediaPlayer parses the path as a Uri and passes it to the Context overload.
     */
    void setDataSource(String path);

    void setDataSource(Context context, Uri uri);

    /**
     * Gives the output as a holder, such as one from a SurfaceView; setSurface takes a bare
     * Surface instead, such as one built from a TextureView.
     */
    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    /**
     * Copies the current frame into the bitmap; false when the player cannot.
     */
    boolean snapshot(Bitmap bitmap);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    interface OnPreparedListener {
        void onPrepared(IXMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IXMediaPlayer mp);
    }

    /**
     * what 701/702: buffering starts/ends. True when handled.
     */
    interface OnInfoListener {
        boolean onInfo(IXMediaPlayer mp, int what, int extra);
    }

    /**
     * what 1: unknown error (extra tells more, e.g. -1004 for I/O). True when handled.
     */
    interface OnErrorListener {
        boolean onError(IXMediaPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        /**
         * percent is how much of the source is buffered, from 0 to 100.
         */
        void onBufferingUpdate(IXMediaPlayer mp, int percent);
    }

    interface OnVideoSizeChangedListener {
        /**
         * The last two values form a pixel aspect ratio, sarNum:sarDen; XAndroidMediaPlayer always
         * reports 1:1.
         */
        void onVideoSizeChanged(IXMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IXMediaPlayer mp);
    }
}
