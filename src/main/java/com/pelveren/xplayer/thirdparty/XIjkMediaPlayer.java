/*
 * Adapts an IjkMediaPlayer to the XMediaPlayer contract. The constructor sets the player options
 * and routes every ijkplayer callback to the matching notify method of the base class, and each
 * control call is passed straight to the wrapped player. The only state kept here is sourceSet,
 * which records whether the last setDataSource succeeded. prepareAsync checks it, so a bad source
 * is reported as an error callback instead of reaching the native prepare. Calls follow the usual
 * order: setDataSource, then prepare or prepareAsync, then play.
 */
package com.pelveren.xplayer.thirdparty;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelveren.xplayer.XMediaPlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The engine over ijkplayer.
 */
public class XIjkMediaPlayer extends XMediaPlayer {
    /**
     * Created once in the constructor and never replaced, so after release this object has no
     * player left to use.
     */
    private final IjkMediaPlayer ijkPlayer;
    /**
     * True only between a setDataSource that did not throw and the next reset or release.
     */
    private boolean sourceSet = false;

    /**
     * mediaCodec: decode in hardware (MediaCodec) rather than in software.
     */
    public XIjkMediaPlayer(Context context, boolean mediaCodec) {
        super(context);
        ijkPlayer = new IjkMediaPlayer();
        // XMediaPlayer starts playback itself when asked to (setStartOnPrepared).
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        // The boolean is passed as 1 or 0 and is set only here, so the decoding choice lasts for
        // this instance's life.
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediaCodec ? 1 : 0);
        // Each listener passes only the callback's values on; the mp argument is dropped because
        // this wrapper has exactly one player.
        ijkPlayer.setOnPreparedListener(mp -> notifyPrepared());
        ijkPlayer.setOnCompletionListener(mp -> notifyCompletion());
        ijkPlayer.setOnInfoListener((mp, what, extra) -> notifyInfo(what, extra));
        ijkPlayer.setOnErrorListener((mp, what, extra) -> notifyError(what, extra));
        ijkPlayer.setOnBufferingUpdateListener((mp, percent) -> notifyBufferingUpdate(percent));
        ijkPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) ->
                notifyVideoSizeChanged(width, height, sarNum, sarDen));
        ijkPlayer.setOnSeekCompleteListener(mp -> notifySeekComplete());
    }

    @Override
    public long getCurrentPosition() {
        return ijkPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return ijkPlayer.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return ijkPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return ijkPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return ijkPlayer.isPlaying();
    }

    @Override
    public void play() {
        ijkPlayer.start();
    }

    @Override
    public void pause() {
        ijkPlayer.pause();
    }

    @Override
    public void stop() {
        ijkPlayer.stop();
    }

    /**
     * ijkplayer only prepares asynchronously.
     */
    @Override
    public void prepare() {
        // A synchronous prepare becomes an asynchronous one, so readiness is always reported
        // through notifyPrepared and never by this method returning.
        prepareAsync();
    }

    /**
     * A source that could not be opened is reported here, through the error listener.
     */
    @Override
    public void prepareAsync() {
        // When no source was set, or the last one failed, the failure is posted as
        // MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO and the native prepare is skipped.
        if (!sourceSet) {
            postError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            return;
        }
        ijkPlayer.prepareAsync();
    }

    @Override
    public void release() {
        // cancelEvents comes first, so events still queued in the base class are dropped before
        // the native player is freed.
        cancelEvents();
        sourceSet = false;
        ijkPlayer.release();
    }

    @Override
    public void reset() {
        // Clearing the flag makes any prepare after reset post an error until a new source is set.
        sourceSet = false;
        ijkPlayer.reset();
    }

    @Override
    public void seekTo(long ms) {
        ijkPlayer.seekTo(ms);
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        // Every exception is swallowed, so the caller learns of a failed source only when it later
        // prepares.
        try {
            ijkPlayer.setDataSource(context, uri);
            sourceSet = true;
        } catch (Exception e) {
            // IOException, IllegalArgumentException, SecurityException or IllegalStateException.
            sourceSet = false;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        ijkPlayer.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        ijkPlayer.setSurface(surface);
    }
}
