/*
 * A SurfaceView that owns at most one XMediaPlayer engine and keeps its display in step with the
 * surface. The holder is given when the player is built, again when the surface is recreated, and
 * removed when the surface is destroyed. Every call is a no-op while no player exists, so
 * listeners and prepareAsync only take effect after recreatePlayer.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelveren.xplayer.thirdparty.XIjkMediaPlayer;

/**
 * Shows a live stream: a surface with a player drawing into it. Each recreatePlayer builds a new
 * player for the URL, whose listeners are set after it.
 */
public class XLiveVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private XMediaPlayer player;

    public XLiveVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XLiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The callback is registered here so surface events reach this view for its whole life.
        getHolder().addCallback(this);
    }

    /**
     * Releases the current player and builds one for url; startOnPrepared plays it once prepared.
     */
    public void recreatePlayer(String url, boolean startOnPrepared) {
        // The old engine is released first, so only one player drives the surface.
        release();
        player = new XIjkMediaPlayer(getContext(), false);
        player.setStartOnPrepared(startOnPrepared);
        // The holder is set even if the surface does not exist yet; surfaceCreated sets it again
        // once it does.
        player.setDisplay(getHolder());
        player.setDataSource(url);
    }

    public void setOnPreparedListener(IXMediaPlayer.OnPreparedListener listener) {
        if (player != null) {
            player.setOnPreparedListener(listener);
        }
    }

    public void setOnErrorListener(IXMediaPlayer.OnErrorListener listener) {
        if (player != null) {
            player.setOnErrorListener(listener);
        }
    }

    public void prepareAsync() {
        if (player != null) {
            player.prepareAsync();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Nulling the field makes repeated release calls and later setters harmless no-ops.
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the display while there is no surface to draw into.
            player.setDisplay(null);
        }
    }
}
