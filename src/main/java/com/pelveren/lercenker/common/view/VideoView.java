/*
 * A media player view: a RelativeLayout that inflates a SurfaceView with header, footer seek bar,
 * play/pause button, tips and centre indicators, and passes playback to an XMediaPlayer, either
 * the Android-based or the Ijk-based one. The view implements the player interface itself. It
 * forwards calls to the inner player, takes that player's callbacks, updates its own UI and then
 * calls the listeners registered on it. A VideoHandler on the main looper refreshes the seek bar
 * every 100 ms while playing and hides overlays after a delay, keyed by tag. Orientation callbacks
 * resize the view and surface, and in landscape, swipes change brightness, volume or position.
 * initPlayer must run before any player call, because it creates both the player and the handler.
 */
package com.pelveren.lercenker.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.xplayer.IOrientationChanged;
import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XMediaPlayer;
import com.pelveren.xplayer.thirdparty.XAndroidMediaPlayer;
import com.pelveren.xplayer.thirdparty.XIjkMediaPlayer;
import com.pelveren.xplayer.util.Util;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The view is at once the facade other code plays through, the listener for every callback of its
 * own inner player, and the seek bar's change listener.
 */
public class VideoView extends RelativeLayout implements
        IOrientationChanged,
        SurfaceHolder.Callback,
        IXMediaPlayer,
        IXMediaPlayer.OnPreparedListener,
        IXMediaPlayer.OnCompletionListener,
        IXMediaPlayer.OnInfoListener,
        IXMediaPlayer.OnErrorListener,
        IXMediaPlayer.OnBufferingUpdateListener,
        IXMediaPlayer.OnVideoSizeChangedListener,
        IXMediaPlayer.OnSeekCompleteListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Overlays shown by preparation, taps or orientation hide after this delay; the centre gesture
     * indicators use a 300 ms delay instead.
     */
    private static final long AUTO_HIDE_DELAY_MS = 5000;

    static final int MEDIA_ERROR_TIMED_OUT = -110;
    static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    static final int MEDIA_ERROR_MALFORMED = -1007;
    static final int MEDIA_ERROR_IO = -1004;
    static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    static final int MEDIA_ERROR_SERVER_DIED = 100;

    static final int MODE_CROP = 2;
    static final int MODE_FIT = 1;
    static final int MODE_STRETCH = 3;

    static final int INFO_BAD_INTERLEAVING = 800;
    static final int INFO_BUFFERING_END = 702;
    /**
     * Of these info codes, onInfo acts only on buffering start and end, which show and hide the
     * centre loading indicator.
     */
    static final int INFO_BUFFERING_START = 701;
    static final int INFO_METADATA_UPDATE = 802;
    static final int INFO_MEDIA_START = 700;
    static final int INFO_NETWORK_BANDWIDTH = 703;
    static final int INFO_NOT_SEEKABLE = 801;
    static final int INFO_SUBTITLE_END = 902;
    static final int INFO_SUBTITLE_START = 900;
    static final int INFO_SUBTITLE_UPDATE = 901;
    static final int DEFAULT_MODE = MODE_FIT;
    // View
    private View contentView;
    private SurfaceView surfaceView;
    private SeekBar seekBar;
    /**
     * One shared wrapper: each findView call replaces the view it targets, so every chain on it
     * has to begin with findView.
     */
    private ViewWrapper controls;
    // Hide message tags
    private final String headerTag = "HEADER";
    /**
     * getHideTag maps a view id to one of these tags, and HIDE_VIEW messages carry that tag as
     * their object. Handler.removeMessages matches objects by identity, and these fields are the
     * same String instances every time, so cancelHide can drop pending hides for one view only.
     * The footer uses the "SEEK" tag; the centre seek indicator uses GESTURE_SEEK.
     */
    private final String brightnessTag = "BRIGHTNESS";
    private final String volumeTag = "VOLUME";
    private final String gestureSeekTag = "GESTURE_SEEK";
    private final String seekTag = "SEEK";
    private final String simpleCtrlTag = "SIMPLE_CTRL";
    // Player
    private XMediaPlayer player = null;
    // Event listeners
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnVideoSizeChangedListener videoSizeListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnSeekCompleteListener seekCompleteListener;
    // UI
    private boolean showHeader = false;
    /**
     * Only read in onScroll, and only matters in landscape, since portrait scrolls are passed to
     * the default handler.
     */
    private boolean gestureEnabled = false;
    private boolean showFooter = false;
    private boolean showSimpleCtrl = false;
    /**
     * initPlayer may switch this off when the device model is on Util's model list, so the Ijk
     * player is used instead.
     */
    private boolean useAndroidPlayer = false;
    /**
     * Longer display side in pixels, read once in initViews. In landscape, half of it splits the
     * screen into the brightness side (left) and the volume side (right).
     */
    private int screenSize = 0;
    /**
     * View height saved on entering landscape, restored in portrait when the video aspect ratio
     * cannot give a height.
     */
    private int portraitHeight = 0;
    private boolean portrait = true;

    /**
     * Null until initPlayer and again after release. scheduleHide and cancelHide use it without a
     * null check, so they must not run outside that window.
     */
    private VideoHandler handler;
    private enum GestureMode {NONE, BRIGHTNESS, VOLUME, SEEK}
    /**
     * Reset to NONE on every touch down and chosen on the first scroll of that touch, so one swipe
     * drives only one kind of adjustment.
     */
    private GestureMode gestureMode = GestureMode.NONE;
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
    private AutoRotateListener orientationListener = null;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Duration in ms, cached in onPrepared. A value of zero or less is treated as live or unknown,
     * which turns off seeking from both the bar and gestures.
     */
    private long duration;

    private boolean prepared = false;      // 播放引擎是否可以开始播放
    private boolean reloadEnabled = false;
    private boolean tracking = false;      // 进度条是否处理拖动状态
    /**
     * Brightness at the start of the current swipe, or -1 when none is captured; endGesture resets
     * it.
     */
    private float brightness = -1;
    /**
     * Target position in whole seconds computed during a seek swipe, or -1 when none; endGesture
     * applies it and resets it.
     */
    private long seekTarget = -1;
    /**
     * Stream volume at the start of the current swipe, or -1 when none is captured; endGesture
     * resets it.
     */
    private int baseVolume = -1;

    /**
     * Kept so reload can point a freshly created player at the same source.
     */
    private Uri uri = null;  // setDataSource()传进来的音源
    /**
     * Passed to every player created, so the setting also holds after reload.
     */
    private boolean startOnPrepared = false;
    //Play
    private OnPlayListener playListener;
    //Stop
    private OnStopListener stopListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the view tree and wires its listeners only; no player exists until initPlayer.
     */
    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Runs only on a portrait-to-landscape change; the portrait flag turns repeated calls into
     * no-ops. The view fills its parent, and the surface keeps the video aspect by taking the
     * screen height and a width derived from it. If the computed width is not positive, for
     * example while the video size is still 0×0, the surface keeps its old layout.
     */
    @Override
    public void onLandscapeOrientation() {
        if (!portrait) {
            return;
        }

        // Height is 0 before the first layout, and then the portrait fallback computed later is
        // kept instead.
        if (getHeight() != 0) {
            portraitHeight = getHeight();
        }
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.height = LayoutParams.MATCH_PARENT;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Width = screen height × video width / height; a 1080 px tall screen with a 1280×720
        // video gives 1080 × 1.777 ≈ 1920.
        lp.width = (int) (dm.heightPixels * (getVideoWidth() / (float) getVideoHeight()));
        lp.addRule(CENTER_IN_PARENT);
        if (lp.width > 0) {
            surfaceView.setLayoutParams(lp);
        }
        // Setting the same, now changed, params object again makes the view lay itself out with
        // the new size.
        setLayoutParams(getLayoutParams());
        portrait = false;
        // Each enabled overlay is shown on entering landscape and hides itself after the standard
        // delay.
        if (showHeader) {
            controls.findView(R.id.videoview_header_container).show();
            scheduleHide(R.id.videoview_header_container, AUTO_HIDE_DELAY_MS);
        }
        if (showSimpleCtrl) {
            controls.findView(R.id.videoview_simple_ctrl).show();
            scheduleHide(R.id.videoview_simple_ctrl, AUTO_HIDE_DELAY_MS);
        }
        if (showFooter) {
            controls.findView(R.id.videoview_footer_container).show();
            scheduleHide(R.id.videoview_footer_container, AUTO_HIDE_DELAY_MS);
        }
        controls.findView(R.id.videoview_footer_ctrl_size).setImage(R.mipmap.ic_videoview_narrow);
    }

    @Override
    public void onPortraitOrientation() {
        if (portrait) {
            return;
        }

        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (portraitHeight == 0) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            portraitHeight = dm.heightPixels / 3;
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int ratioH = (int) (dm.widthPixels * ((float) getVideoHeight() / getVideoWidth()));
        if (ratioH > 0) {
            getLayoutParams().height = ratioH;
        } else {
            getLayoutParams().height = portraitHeight;
        }
        // The surface fills the view again, undoing the landscape width.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        surfaceView.setLayoutParams(lp);
        setLayoutParams(getLayoutParams());
        portrait = true;
        // The header is shown only in landscape, so it is hidden here without a scheduled hide.
        if (showHeader) {
            controls.findView(R.id.videoview_header_container).hide();
        }
        controls.findView(R.id.videoview_footer_ctrl_size).setImage(R.mipmap.ic_videoview_enlarge);
    }

    /**
     * Has effect only when the context is an Activity. The sensor variant lets either landscape
     * direction follow the device.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void requestLandscape() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void requestPortrait() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
    /**
     * Returns false when the current system model equals any entry of Util's model list, and true
     * otherwise, including for an empty list.
     */
    private boolean isModelAllowed() {
        List<String> modelList = Util.getModelList();
        boolean allowed = true;
        int size = modelList.size();
        for (int i = 0; i < size; ++i) {
            if (modelList.get(i).equals(Util.getSystemModel()))
                allowed = false;
        }
        return allowed;
    }
    /**
     * The listener is created once, with rate 0 (SensorManager's fastest delay constant), and
     * reused across enable and disable. After release it is null, and a later call here creates a
     * new one.
     */
    public VideoView setOrientationListening(boolean listening) {
        if (listening) {
            if (orientationListener == null) {
                orientationListener = new AutoRotateListener(getContext(), 0);
            }
            orientationListener.enable();
        } else {
            if (orientationListener != null) {
                orientationListener.disable();
            }
        }
        return this;
    }

    /**
     * This and the following enable flags are read each time preparation, taps or orientation
     * changes happen, so changing them later affects only events after the change.
     */
    public VideoView setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
        return this;
    }

    public VideoView setFooterEnabled(boolean footerEnabled) {
        this.showFooter = footerEnabled;
        return this;
    }

    public VideoView setSimpleCtrlEnabled(boolean simpleCtrlEnabled) {
        this.showSimpleCtrl = simpleCtrlEnabled;
        return this;
    }

    public VideoView setHeaderEnabled(boolean headerEnabled) {
        this.showHeader = headerEnabled;
        return this;
    }

    /**
     * Must be called before setDataSource, play or any getter. setUseAndroidPlayer and
     * setStartOnPrepared have to be set before this call to affect the first player; later changes
     * reach only players made by reload.
     */
    public VideoView initPlayer() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        handler = new VideoHandler(this, Looper.getMainLooper());

        if (useAndroidPlayer)
            useAndroidPlayer = isModelAllowed();
        createPlayer();
        player.setStartOnPrepared(startOnPrepared);

        return this;
    }

    /**
     * In landscape the back press is used to request portrait and reports true. In portrait it
     * returns false so the caller handles back itself.
     */
    public boolean handleBackPress() {
        if (!portrait) {
            requestPortrait();
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless reloading was enabled. Otherwise it discards the current player entirely
     * and builds a new one for the stored uri, preparing it asynchronously; the result comes back
     * through onPrepared or onError.
     */
    public void reload() {
        if (!reloadEnabled) {
            return;
        }
        controls.findView(R.id.videoview_tips).hide();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The new player can't play until its own onPrepared.
        prepared = false;
        // createPlayer reads useAndroidPlayer again, so the choice of engine made in initPlayer
        // carries over.
        createPlayer();
        player.setStartOnPrepared(startOnPrepared);
        player.setDisplay(surfaceView.getHolder());
        player.setDataSource(getContext(), uri);
        player.prepareAsync();
    }

    /**
     * Drops only the listeners registered on this view; the inner player's callbacks still point
     * at this view.
     */
    public void clearListeners() {
        preparedListener = null;
        completionListener = null;
        bufferingListener = null;
        videoSizeListener = null;
        errorListener = null;
        infoListener = null;
        seekCompleteListener = null;

        playListener = null;
        stopListener = null;
    }

    public VideoView setReloadEnabled(boolean reloadEnabled) {
        this.reloadEnabled = reloadEnabled;
        return this;
    }

    public VideoView setStartOnPrepared(boolean startOnPrepared) {
        this.startOnPrepared = startOnPrepared;
        return this;
    }

    /**
     * This getter and the next three call the player directly, so they throw NullPointerException
     * before initPlayer or after release.
     */
    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    /**
     * Read only when a player is created, in initPlayer and reload.
     */
    public VideoView setUseAndroidPlayer(boolean useAndroidPlayer) {
        this.useAndroidPlayer = useAndroidPlayer;
        return this;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void onBufferingUpdate(IXMediaPlayer iMediaPlayer, int percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(iMediaPlayer, percent);
        }
    }

    /**
     * The paused UI stops the progress loop and fires the stop listener. Pinning the bar to its
     * maximum lets surfaceCreated recognise a finished video and reload it.
     */
    @Override
    public void onCompletion(IXMediaPlayer iMediaPlayer) {
        showPausedUi();
        seekBar.setProgress(seekBar.getMax());

        if (completionListener != null) {
            completionListener.onCompletion(iMediaPlayer);
        }
    }

    /**
     * An error with what == 1 (MediaPlayer's unknown-error code) on the Android player shows a
     * retry tip and reloads; reload does nothing unless enabled. Any other case shows the
     * unsupported-video tip. The outward listener is called afterwards, and returning true reports
     * the error as handled.
     */
    @Override
    public boolean onError(IXMediaPlayer iMediaPlayer, int what, int extra) {
        Logger.t("PlayerDemo").error("play error what: %d, extra: %d", what, extra);
        showPausedUi();
        if (what != 1) {
            controls.findView(R.id.videoview_tips).setTextRes(R.string.videoview_tip_unsupport_video)
                    .show();
        } else if (useAndroidPlayer) {
            controls.findView(R.id.videoview_tips).setTextRes(R.string.videoview_tip_retry).show();
            reload();
        } else {
            controls.findView(R.id.videoview_tips).setTextRes(R.string.videoview_tip_unsupport_video)
                    .show();
        }
        if (errorListener != null) {
            errorListener.onError(iMediaPlayer, what, extra);
        }
        return true;
    }

    /**
     * An outward listener that returns true takes over the event and skips the loading indicator
     * handling. Returns true in every case.
     */
    @Override
    public boolean onInfo(IXMediaPlayer iMediaPlayer, int what, int extra) {
        if (infoListener != null && infoListener.onInfo(iMediaPlayer, what, extra)) {
            return true;
        }

        switch (what) {
            case INFO_BUFFERING_START:
                setViewVisible(R.id.videoview_center_loading, true);
                break;
            case INFO_BUFFERING_END:
                setViewVisible(R.id.videoview_center_loading, false);
                break;
        }
        return true;
    }

    /**
     * Sets prepared, which unlocks play, seekTo and the tap toggles. Overlays are shown only when
     * a duration exists. The bar counts whole seconds: 125,400 ms gives a maximum of 125. With
     * startOnPrepared set, only the UI and progress loop are switched here; starting playback is
     * left to the player, which got the same flag.
     */
    @Override
    public void onPrepared(IXMediaPlayer iMediaPlayer) {
        setViewVisible(R.id.videoview_tips, false);
        prepared = true;
        duration = getDuration();
        if (duration > 0) {
            if (showHeader && !portrait) {
                setViewVisible(R.id.videoview_header_container, true);
                scheduleHide(R.id.videoview_header_container, AUTO_HIDE_DELAY_MS);
            }
            if (showFooter) {
                setViewVisible(R.id.videoview_footer_container, true);
                scheduleHide(R.id.videoview_footer_container, AUTO_HIDE_DELAY_MS);
                seekBar.setMax((int) (duration / 1000));

                controls.findView(R.id.videoview_footer_current).setText(formatTime(0));
                controls.findView(R.id.videoview_footer_total).setText(formatTime(duration));
            }
            if (showSimpleCtrl) {
                setViewVisible(R.id.videoview_simple_ctrl, true);
                scheduleHide(R.id.videoview_simple_ctrl, AUTO_HIDE_DELAY_MS);
            }
        } else {
            Logger.t("PlayerDemo").warn("maybe it's a live stream.");
        }

        if (preparedListener != null) {
            preparedListener.onPrepared(iMediaPlayer);
        }
        if (startOnPrepared) {
            showPlayingUi();
        }
    }

    @Override
    public void onVideoSizeChanged(IXMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        if (videoSizeListener != null) {
            videoSizeListener
                    .onVideoSizeChanged(iMediaPlayer, width, height, sarNum, sarDen);
        }
    }

    /**
     * Unlike play, this works without the prepared check, as long as a player exists.
     */
    @Override
    public void pause() {
        if (player != null) {
            player.pause();
            showPausedUi();
        }
    }

    /**
     * Ignored until onPrepared has run for the current player.
     */
    @Override
    public void play() {
        if (player != null && prepared) {
            player.play();
            showPlayingUi();
        }
    }

    @Override
    public void prepare() {
        player.prepare();
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    /**
     * The paused UI runs first, while the handler still exists, so the progress loop is removed;
     * then every pending message, the player and the orientation listener are dropped. Because
     * clearListeners comes last, the stop listener still fires once here. A new initPlayer is
     * needed before the view plays again.
     */
    @Override
    public void release() {
        showPausedUi();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener.clearContext();
            orientationListener = null;
        }
        clearListeners();
    }

    /**
     * After the player is reset, the surface holder is bound to it again.
     */
    @Override
    public void reset() {
        if (player != null) {
            showPausedUi();
            player.reset();
            player.setDisplay(surfaceView.getHolder());
        }
    }

    /**
     * Ignored while the user drags the bar, which keeps a running drag from being interrupted, and
     * before preparation. onStopTrackingTouch clears tracking before it calls here.
     */
    @Override
    public void seekTo(long totalMs) {
        if (tracking) {
            return;
        }
        if (prepared)
            player.seekTo(totalMs);
    }

    /**
     * The null context is not used: the two-argument overload always passes this view's own
     * context.
     */
    @Override
    public void setDataSource(String path) {
        setDataSource(null, Uri.parse(path));
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        // Stored for reload before being handed to the player.
        this.uri = uri;
        player.setDataSource(getContext(), uri);
    }

    /**
     * Calls here have no effect; the player's display is set from surfaceView's holder in
     * createPlayer, reset and the surface callbacks.
     */
    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        bufferingListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        completionListener = onCompletionListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        errorListener = onErrorListener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener onInfoListener) {
        infoListener = onInfoListener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        preparedListener = onPreparedListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        videoSizeListener = onVideoSizeChangedListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        seekCompleteListener = onSeekCompleteListener;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        playListener = listener;
    }

    public void setOnStopListener(OnStopListener listener) {
        stopListener = listener;
    }

    public void setTitle(String title) {
        controls.findView(R.id.videoview_header_title).setText(title);
    }

    /**
     * Always returns false and leaves the bitmap unchanged.
     */
    @Override
    public boolean snapshot(Bitmap bitmap) {
        return false;
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
            showPausedUi();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * Within 4 seconds of the bar's end, for example after onCompletion set it to its maximum (max
     * 125, progress 122 gives 3), the surface's return triggers reload. Otherwise the new surface
     * is bound to the current player.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (seekBar.getMax() - seekBar.getProgress() < 4) {
            reload();
        } else if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The holder's surface is gone, so the player is detached from it until surfaceCreated
        // binds it again.
        if (player != null) {
            player.setDisplay(null);
        }
    }

    /**
     * Handles touches passed in by onTouchEvent: taps toggle the overlays, and landscape scrolls
     * pick and drive one gesture mode.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private int scrollState;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        /**
         * Returning true claims the touch, so the rest of the sequence (scrolls, up) still reaches
         * this listener.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            gestureMode = GestureMode.NONE;
            return true;
        }

        /**
         * e1 is the down event, so offsets are totals since the touch began, divided by the view
         * size. Dragging 480 px right on a 1920 px wide view gives 0.25. The first scroll only
         * chooses the mode; adjustments start with the next one.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (portrait || !gestureEnabled) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            float oldX = e1.getX();
            float oldY = e1.getY();
            float offsetX = e2.getX() - oldX;
            float offsetY = e2.getY() - oldY;
            if (gestureMode == GestureMode.NONE) {
                //默认为进度控制
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    gestureMode = GestureMode.SEEK;
                } else if (oldX < screenSize * 0.5f) {
                    gestureMode = GestureMode.BRIGHTNESS;
                } else {
                    gestureMode = GestureMode.VOLUME;
                }
            } else {
                if (gestureMode == GestureMode.BRIGHTNESS) {
                    // Screen Y grows downward, so negating makes an upward swipe a positive
                    // change.
                    float percent = -offsetY / getHeight();
                    adjustBrightness(percent);
                } else if (gestureMode == GestureMode.SEEK) {
                    // Without a duration the swipe still holds SEEK mode but changes nothing.
                    if (duration > 0) {
                        float percent = offsetX / getWidth();
                        adjustSeek(percent);
                    }
                } else if (gestureMode == GestureMode.VOLUME) {
                    float percent = -offsetY / getHeight();
                    adjustVolume(percent);
                }
            }
            return true;
        }

        /**
         * Taps do nothing before preparation. Each enabled overlay flips: hiding cancels its
         * pending hide, and showing schedules a new one. The header is toggled only in landscape.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!prepared) {
                return false;
            }
            if (showHeader && !portrait) {
                if (isViewVisible(R.id.videoview_header_container)) {
                    cancelHide(R.id.videoview_header_container);
                    setViewVisible(R.id.videoview_header_container, false);
                } else {
                    setViewVisible(R.id.videoview_header_container, true);
                    scheduleHide(R.id.videoview_header_container, AUTO_HIDE_DELAY_MS);
                }
            }
            if (showSimpleCtrl) {
                if (isViewVisible(R.id.videoview_simple_ctrl)) {
                    cancelHide(R.id.videoview_simple_ctrl);
                    setViewVisible(R.id.videoview_simple_ctrl, false);
                } else {
                    setViewVisible(R.id.videoview_simple_ctrl, true);
                    scheduleHide(R.id.videoview_simple_ctrl, AUTO_HIDE_DELAY_MS);
                }
            }
            if (showFooter) {
                if (isViewVisible(R.id.videoview_footer_container)) {
                    cancelHide(R.id.videoview_footer_container);
                    setViewVisible(R.id.videoview_footer_container, false);
                } else {
                    setViewVisible(R.id.videoview_footer_container, true);
                    scheduleHide(R.id.videoview_footer_container, AUTO_HIDE_DELAY_MS);
                }
            }
            return super.onSingleTapUp(e);
        }

    }

    /**
     * Progress is in seconds, so it is scaled to ms for the label. This runs for drags as well as
     * for setProgress from the progress loop.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        controls.findView(R.id.videoview_footer_current).setText(formatTime(progress * 1000L));
    }

    @Override
    public void onSeekComplete(IXMediaPlayer player) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(player);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, the progress loop skips updates and seekTo ignores calls, and the
        // overlays stay up.
        tracking = true;
        cancelHide(R.id.videoview_footer_container);
        cancelHide(R.id.videoview_simple_ctrl);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // tracking is cleared first, or seekTo would ignore the request. The bar value in seconds
        // is converted to ms; 90 becomes 90,000.
        tracking = false;
        if (duration > 0) {
            seekTo(seekBar.getProgress() * 1000L);
        }
        scheduleHide(R.id.videoview_footer_container, AUTO_HIDE_DELAY_MS);
        scheduleHide(R.id.videoview_simple_ctrl, AUTO_HIDE_DELAY_MS);
    }

    /**
     * Sorts the sensor angle into 0/90/180/270 buckets. When the bucket changes and the system
     * auto-rotate setting is on, it resets the Activity's requested orientation to unspecified.
     * This drops a lock set by requestLandscape or requestPortrait and lets the system rotate
     * again.
     */
    static class AutoRotateListener extends OrientationEventListener {
        private int lastOrientation;
        private Context context;

        public AutoRotateListener(Context context) {
            super(context);
            this.context = context;
        }

        public AutoRotateListener(Context context, int rate) {
            super(context, rate);
            this.context = context;
        }

        public void clearContext() {
            this.context = null;
        }

        @Override
        public void onOrientationChanged(int rotation) {
            // After clearContext the context is null: this check passes, the setting read below
            // fails and is caught, and the final instanceof check skips the request.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            int oldOrientation = lastOrientation;
            if (rotation == ORIENTATION_UNKNOWN) {
                lastOrientation = ORIENTATION_UNKNOWN;
                return;
            }
            // Angles within 10° of 0 give 0, and those between 81° and 99° (likewise around 180
            // and 270) give 90. Any other angle leaves lastOrientation as it was, so 45° causes no
            // change.
            if (rotation <= 350 && rotation >= 10) {
                if (rotation > 80 && rotation < 100) {
                    lastOrientation = 90;
                } else if (rotation > 170 && rotation < 190) {
                    lastOrientation = 180;
                } else if (rotation > 260 && rotation < 280) {
                    lastOrientation = 270;
                }
            } else {
                lastOrientation = 0;
            }
            //获取系统的“自动旋转屏幕”的设置:0为关闭，1为打开。
            // If the setting cannot be read, rotation handling goes on.
            int flag = 1;
            try {
                flag = Settings.System.getInt(context.getApplicationContext().getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (flag == 0) {
                return;
            }
            // oldOrientation was taken before the update, so only a move into a different bucket
            // acts.
            if (oldOrientation != lastOrientation && context instanceof Activity) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * Not an override of View.onTouchEvent; the content view's touch listener calls it. The
     * gesture ends on ACTION_UP only when the detector did not consume that event.
     */
    private boolean onTouchEvent(final View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            endGesture();
        }
        return false;
    }

    /**
     * Holds the view weakly so delayed messages do not keep it alive. The progress message sends
     * itself again every 100 ms until showPausedUi or release removes it.
     */
    static class VideoHandler extends Handler {
        interface MessageCode {
            int HIDE_VIEW = 0;
            int UPDATE_PROGRESS = 1;
        }

        private WeakReference<VideoView> viewRef;

        public VideoHandler(VideoView target, Looper looper) {
            super(looper);
            viewRef = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageCode.UPDATE_PROGRESS:
                    // Skipped while the user drags, so the thumb does not jump away from the
                    // finger.
                    if (viewRef.get() != null && !viewRef.get().tracking) {
                        viewRef.get().updateProgress();
                    }
                    sendEmptyMessageDelayed(MessageCode.UPDATE_PROGRESS, 100);
                    break;
                // arg1 carries the view id that scheduleHide put in the message.
                case MessageCode.HIDE_VIEW:
                    if (viewRef.get() != null) {
                        viewRef.get().setViewVisible(msg.arg1, false);
                    }
                    break;
            }

        }
    }

    /**
     * The layout is inflated into this view, so the controls must be looked up afterwards. The
     * click and touch listeners are set on views from that layout.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.view_videoview, this);

        surfaceView = contentView.findViewById(R.id.videoview_surface);
        seekBar = contentView.findViewById(R.id.videoview_footer_ctrl_progress);
        screenSize = Math.max(getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);

        controls = new ViewWrapper();
        controls.findView(R.id.videoview_header_back).setOnClick(clickListener);
        controls.findView(R.id.videoview_footer_ctrl_size).setOnClick(clickListener);
        controls.findView(R.id.videoview_simple_ctrl).setOnClick(clickListener);
        controls.findView(R.id.videoview_tips).setOnClick(clickListener);

        surfaceView.getHolder().addCallback(this);
        seekBar.setOnSeekBarChangeListener(this);

        contentView.setClickable(true);
        // Routes every touch on the content through the gesture detector; setting clickable above
        // makes the content receive the whole touch sequence.
        contentView.setOnTouchListener((v, event) -> onTouchEvent(v, event));
    }

    /**
     * Fluent helper around the view last found. Each setter does nothing when the id is not in the
     * layout or the view has the wrong type, so a missing view fails silently.
     */
    class ViewWrapper {
        private View view;

        public ViewWrapper findView(int id) {
            view = contentView.findViewById(id);
            return this;
        }

        public ViewWrapper setImage(int resId) {
            if (view != null && view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            }
            return this;
        }

        public ViewWrapper hide() {
            if (view != null) {
                view.setVisibility(GONE);
            }
            return this;
        }

        public ViewWrapper show() {
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
            return this;
        }

        /**
         * INVISIBLE keeps the view's layout space, whereas hide uses GONE; setViewVisible hides
         * with this one.
         */
        public ViewWrapper makeInvisible() {
            if (view != null) {
                view.setVisibility(INVISIBLE);
            }
            return this;
        }

        public ViewWrapper setOnClick(View.OnClickListener listener) {
            if (view != null && listener != null) {
                view.setOnClickListener(listener);
            }
            return this;
        }

        public ViewWrapper setText(CharSequence text) {
            if (view != null && view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        public ViewWrapper setTextRes(int textRes) {
            if (view != null && view instanceof TextView) {
                ((TextView) view).setText(textRes);
            }
            return this;
        }

        public ViewWrapper setVisibility(int visibility) {
            if (view != null) {
                view.setVisibility(visibility);
            }
            return this;
        }
    }


    /**
     * Removes every pending hide for this view's tag; ids without a tag are ignored.
     */
    private void cancelHide(int viewId) {
        String hideTag = getHideTag(viewId);
        if (hideTag == null) {
            return;
        }
        handler.removeMessages(VideoHandler.MessageCode.HIDE_VIEW, hideTag);
    }

    /**
     * Hours appear only when non-zero and are not wrapped: 3,725,000 ms gives 3725 s, which is
     * "01:02:05", and 65,000 ms gives "01:05".
     */
    private String formatTime(long totalMs) {
        int seconds = (int) (totalMs / 1000);
        int minute = (seconds / 60) % 60;
        int hour = seconds / 3600;
        seconds = seconds % 60;
        return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, seconds)
                : String.format("%02d:%02d", minute, seconds);
    }

    /**
     * Only these six overlays take part in delayed hiding; any other id gives null, which
     * scheduleHide and cancelHide treat as "do nothing".
     */
    private String getHideTag(int viewId) {
        return viewId == R.id.videoview_header_container ? headerTag
                : viewId == R.id.videoview_center_brightness_container ? brightnessTag
                : viewId == R.id.videoview_center_seek_container ? gestureSeekTag
                : viewId == R.id.videoview_center_volume_container ? volumeTag
                : viewId == R.id.videoview_simple_ctrl ? simpleCtrlTag
                : viewId == R.id.videoview_footer_container ? seekTag
                : null;
    }

    /**
     * Only VISIBLE counts as visible, so INVISIBLE and GONE both return false. The view must exist
     * in the layout.
     */
    private boolean isViewVisible(int viewId) {
        View v = contentView.findViewById(viewId);
        return v.getVisibility() == VISIBLE;
    }

    /**
     * Works only with an Activity context, whose window brightness it sets. The base is read once
     * per swipe; a value of zero or less, such as the window's "follow system" value, starts from
     * 0.5. The result is clamped to 0.01–1: a base of 0.5 and a swipe up half the view height
     * gives 1.0, shown as "100%". The indicator stays up until endGesture schedules its hide.
     */
    private void adjustBrightness(float percent) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        if (brightness < 0) {
            brightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f) {
                brightness = 0.50f;
            } else if (brightness < 0.01f) {
                brightness = 0.01f;
            }
        }
        WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
        lp.screenBrightness = brightness + percent;
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        } else if (lp.screenBrightness < 0.01f) {
            lp.screenBrightness = 0.01f;
        }

        setViewVisible(R.id.videoview_center_seek_container, false);
        setViewVisible(R.id.videoview_center_volume_container, false);
        cancelHide(R.id.videoview_center_brightness_container);
        setViewVisible(R.id.videoview_center_brightness_container, true);

        controls.findView(R.id.videoview_center_brightness_value)
                .setText((int) (lp.screenBrightness * 100f) + "%");

        ((Activity) getContext()).getWindow().setAttributes(lp);
    }

    /**
     * Works in whole seconds; the local duration shadows the ms field. The offset is the swipe
     * fraction times the smaller of 100 s and the time left in that direction. At 30 s of 600 s,
     * +0.5 gives 50 (target 80, "+50s"), while −0.5 gives 30 × −0.5 = −15 (target 15). Only the
     * target is recorded; endGesture performs the seek.
     */
    private void adjustSeek(float percent) {
        long oldTime = getCurrentPosition() / 1000;
        long duration = getDuration() / 1000;
        //滑动占屏幕比例乘以100秒 (at most the time left in the swipe's direction)
        long newTime = (long) (Math.min(100, percent < 0 ? oldTime : duration - oldTime) * percent);
        seekTarget = oldTime + newTime;
        if (seekTarget > duration) {
            seekTarget = duration;
        } else if (seekTarget < 0) {
            seekTarget = 0;
            newTime = 0;
        }
        // A zero offset neither shows nor updates the indicator.
        if (newTime == 0) {
            return;
        }

        setViewVisible(R.id.videoview_center_brightness_container, false);
        setViewVisible(R.id.videoview_center_volume_container, false);
        cancelHide(R.id.videoview_center_seek_container);
        setViewVisible(R.id.videoview_center_seek_container, true);

        String offsetValue = newTime > 0 ? "+" + newTime : newTime + "";
        controls.findView(R.id.videoview_center_seek_value).setText(offsetValue + "s");
        controls.findView(R.id.videoview_center_seek_target)
                .setText(formatTime(seekTarget * 1000) + "/");
        controls.findView(R.id.videoview_center_seek_total).setText(formatTime(duration * 1000));
    }

    /**
     * The base volume is read once per swipe, and the delta is the fraction times the stream
     * maximum, truncated. With a maximum of 15, a base of 7 and a fraction of 0.4, the delta is 6,
     * giving 13 and "86%". Flag 0 changes the volume without showing the system volume UI. Zero
     * shows "off" and the muted icon.
     */
    private void adjustVolume(float percent) {
        if (baseVolume == -1) {
            baseVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (baseVolume < 0) {
                baseVolume = 0;
            }
        }

        int delta = (int) (percent * maxVolume);
        int newVolume = baseVolume + delta;
        if (newVolume > maxVolume) {
            newVolume = maxVolume;
        } else if (newVolume < 0) {
            newVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        int volumePercent = (int) (newVolume * 1.0 / maxVolume * 100);
        String value = volumePercent + "%";
        if (volumePercent == 0) {
            value = "off";
        }

        setViewVisible(R.id.videoview_center_seek_container, false);
        setViewVisible(R.id.videoview_center_brightness_container, false);
        cancelHide(R.id.videoview_center_volume_container);
        setViewVisible(R.id.videoview_center_volume_container, true);

        controls.findView(R.id.videoview_center_volume_icon)
                .setImage(volumePercent == 0
                        ? R.drawable.ic_volume_off
                        : R.drawable.ic_volume_up);
        controls.findView(R.id.videoview_center_volume_value).setText(value);
    }

    /**
     * Picks the engine from useAndroidPlayer and binds the surface and all seven callbacks to this
     * view. Both initPlayer and reload create players through here.
     */
    private void createPlayer() {
        if (useAndroidPlayer) {
            player = new XAndroidMediaPlayer(getContext());
        } else {
            player = new XIjkMediaPlayer(getContext(), false);
        }
        player.setDisplay(surfaceView.getHolder());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnSeekCompleteListener(this);
    }

    /**
     * Each mode resets its per-swipe base and hides its indicator after 300 ms, so the next swipe
     * starts fresh.
     */
    private void endGesture() {
        if (gestureMode == GestureMode.BRIGHTNESS) {
            brightness = -1f;
            scheduleHide(R.id.videoview_center_brightness_container, 300);
        }
        if (gestureMode == GestureMode.SEEK) {
            scheduleHide(R.id.videoview_center_seek_container, 300);
            // A seek happens only if a target was computed (a swipe of one scroll event only sets
            // the mode), it differs from the current second and the media has a duration. The bar
            // is moved first so the UI jumps at once.
            if (seekTarget != -1 && seekTarget != getCurrentPosition() / 1000 && duration > 0) {
                seekBar.setProgress((int) seekTarget);
                seekTo(seekTarget * 1000);
            }
            seekTarget = -1;
        }
        if (gestureMode == GestureMode.VOLUME) {
            baseVolume = -1;
            scheduleHide(R.id.videoview_center_volume_container, 300);
        }
    }

    /**
     * Called by the progress loop. Without a duration, as for live streams, the bar is left alone;
     * otherwise it moves in whole seconds.
     */
    private void updateProgress() {
        long currentPosition = getCurrentPosition();
        if (getDuration() > 0) {
            int current = (int) (currentPosition / 1000);
            seekBar.setProgress(current);
        }
    }

    /**
     * The message carries the view id in arg1 and the tag as its object. Calls stack up without
     * replacing earlier ones, and cancelHide removes all of them together.
     */
    private void scheduleHide(int viewId, long delayMs) {
        String hideTag = getHideTag(viewId);
        if (hideTag == null) {
            return;
        }
        Message msg = handler.obtainMessage(VideoHandler.MessageCode.HIDE_VIEW, viewId, 0, hideTag);
        handler.sendMessageDelayed(msg, delayMs);
    }

    /**
     * Shows with VISIBLE and hides with INVISIBLE, so the layout does not shift.
     */
    private void setViewVisible(int viewId, boolean visible) {
        if (visible) {
            controls.findView(viewId).show();
        } else {
            controls.findView(viewId).makeInvisible();
        }
    }

    /**
     * Stops the progress loop and notifies the stop listener. Pause, stop, completion, error,
     * reset and release all run it, whether or not playback was running.
     */
    private void showPausedUi() {
        controls.findView(R.id.videoview_simple_ctrl).setImage(R.mipmap.ic_videoview_play);
        if (handler != null) {
            handler.removeMessages(VideoHandler.MessageCode.UPDATE_PROGRESS);
        }
        notifyStop();
    }

    /**
     * Each call posts one progress message, which starts the 100 ms loop, and fires the play
     * listener. The listener reflects this UI change, not a confirmed player state.
     */
    private void showPlayingUi() {
        controls.findView(R.id.videoview_simple_ctrl).setImage(R.mipmap.ic_videoview_pause);
        if (handler != null) {
            handler.sendEmptyMessage(VideoHandler.MessageCode.UPDATE_PROGRESS);
        }
        notifyPlay();
    }

    /**
     * The back button requests portrait in landscape and otherwise finishes an Activity context.
     * The centre button toggles playback once prepared. The size button requests the other
     * orientation. The tips view retries through reload, which needs reloading enabled.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.videoview_header_back) {
                if (!portrait) {
                    requestPortrait();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            } else if (id == R.id.videoview_simple_ctrl) {
                if (!prepared) {
                    return;
                }
                if (player.isPlaying()) {
                    showPausedUi();
                    player.pause();
                } else {
                    showPlayingUi();
                    player.play();
                }
            } else if (id == R.id.videoview_footer_ctrl_size) {
                // The icon changes here at once; the orientation callbacks set it again when the
                // rotation actually arrives.
                if (portrait) {
                    requestLandscape();
                    controls.findView(R.id.videoview_footer_ctrl_size)
                            .setImage(R.mipmap.ic_videoview_narrow);
                } else {
                    requestPortrait();
                    controls.findView(R.id.videoview_footer_ctrl_size)
                            .setImage(R.mipmap.ic_videoview_enlarge);
                }
            } else if (id == R.id.videoview_tips) {
                reload();
            }
        }
    };
    private void notifyPlay() {
        if (playListener != null) playListener.onPlay();
    }

    private void notifyStop() {
        if (stopListener != null) stopListener.onStop();
    }

    /**
     * Fired from showPlayingUi: on play, on the centre-button toggle, and after preparation when
     * startOnPrepared is set.
     */
    public interface OnPlayListener {
        void onPlay();
    }

    /**
     * Fired from showPausedUi: on pause, stop, completion, error, reset, release and the
     * centre-button toggle.
     */
    public interface OnStopListener {
        void onStop();
    }
}
