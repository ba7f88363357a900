/*
 * Wraps one platform MediaPlayer. The constructor routes every platform callback into the base
 * class's notify methods, and the control methods forward directly. sourceSet records whether
 * setDataSource succeeded. prepare and prepareAsync refuse to run without it and post an I/O error
 * instead, and reset and release clear it. Exceptions from setting the source or from prepare
 * become error events rather than being thrown.
 */
package com.pelveren.xplayer.thirdparty;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelveren.xplayer.XMediaPlayer;

/**
 * The engine over the platform's android.media.MediaPlayer.
 */
public class XAndroidMediaPlayer extends XMediaPlayer {
    private final MediaPlayer mediaPlayer;
    private boolean sourceSet = false;

    public XAndroidMediaPlayer(Context context) {
        super(context);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> notifyPrepared());
        mediaPlayer.setOnCompletionListener(mp -> notifyCompletion());
        mediaPlayer.setOnInfoListener((mp, what, extra) -> notifyInfo(what, extra));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> notifyError(what, extra));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> notifyBufferingUpdate(percent));
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) ->
                notifyVideoSizeChanged(width, height, 1, 1));
        mediaPlayer.setOnSeekCompleteListener(mp -> notifySeekComplete());
    }

    @Override
    public long getCurrentPosition() {
        // The platform returns int milliseconds, widened here to long.
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void play() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void prepare() {
        if (!sourceSet) {
            // Without a source the platform player would throw, so an I/O error event is posted
            // instead.
            postError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            return;
        }
        try {
            // Blocks until the source is ready; the prepared event then reaches the listener
            // through notifyPrepared.
            mediaPlayer.prepare();
        } catch (Exception e) {
            // IOException or IllegalStateException.
            postError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
        }
    }

    /**
     * A source that could not be opened is reported here, through the error listener.
     */
    @Override
    public void prepareAsync() {
        if (!sourceSet) {
            postError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            return;
        }
        mediaPlayer.prepareAsync();
    }

    @Override
    public void release() {
        // Pending events are cancelled first so no listener runs after the player is released.
        cancelEvents();
        sourceSet = false;
        mediaPlayer.release();
    }

    @Override
    public void reset() {
        sourceSet = false;
        // After reset the platform player is idle again and needs a new setDataSource before
        // preparing.
        mediaPlayer.reset();
    }

    @Override
    public void seekTo(long ms) {
        // The platform takes int milliseconds.
        mediaPlayer.seekTo((int) ms);
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            mediaPlayer.setDataSource(context, uri);
            // Reached only when the platform accepted the source.
            sourceSet = true;
        } catch (Exception e) {
            // IOException, IllegalArgumentException, SecurityException or IllegalStateException.
            sourceSet = false;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }
}
