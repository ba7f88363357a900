/*
 * Previews a video file and lets the user pick a time window to cut out of it, then trims the file
 * and shares the result. start() checks the file and passes its path, name, date and RMC list as
 * extras; onCreate builds the handler and views and then calls loadIntentData, which prepares the
 * player. When the player is prepared, setupRangeSeekBar sizes the views, creates the range bar,
 * works out the pixel/time factors and starts thumbnail extraction. The scroll listener and the
 * range listener both keep startTime and endTime as absolute milliseconds: the bar's selected
 * values plus scrollOffset. During playback a progress marker animates across the strip, and a
 * polling loop jumps back to startTime once playback reaches endTime.
 */
package com.pelveren.lercenker.main.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.VideoTrimmerAdapter;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.common.view.RangeSeekBarView;
import com.pelveren.lercenker.common.view.SRGroupView;
import com.pelveren.lercenker.common.view.SpacesItemDecoration;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;
import com.pelveren.media2.trim.FrameExtractor;
import com.pelveren.media2.trim.XTrim;
import com.pelveren.xplayer.IXMediaPlayer;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.DebouncedClickListener;
import unnamed.DefaultContract;
import unnamed.DownloadPaths;
import unnamed.FileUtils;
import unnamed.InfoConverter;
import unnamed.MessageHandler;
import unnamed.ShareUtils;
import unnamed.TimeUtil;
import unnamed.ToastUtils;

/**
 *  @desc:视频裁剪
 */
public class VideoTrimActivity extends BaseMVPActivity<DefaultContract.View, DefaultPresenter> implements DefaultContract.View, MessageHandler.MessageCallback {

    /**
     * Request code that start() passes to startActivityForResult.
     */
    public static final int REQUEST_CODE = 1;
    private static final String EXTRA_PATH = "PATH";
    private static final String EXTRA_NAME = "NAME";
    private static final String EXTRA_DATETIME = "DATETIME";
    private static final String EXTRA_INFOS = "INFOS";

    private FrameLayout thumbnailContainer;

    private FrameLayout srFrame;
    private SRGroupView srGroupView;
    private RelativeLayout srParent;
    private TextView srTextView;
    private Switch srSwitch;

    private TextView titleView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView datetimeView;
    private LinearLayout rangeSeekBarContainer;
    private RecyclerView thumbnailList;
    private ImageView thumbnailSeekBar;
    private VideoView videoView;
    private MessageHandler handler;
    private ValueAnimator progressAnimator;
    private String sourcePath;
    private String cutPath;
    private String resultPath;
    private VideoTrimmerAdapter thumbnailAdapter;
    private RangeSeekBarView rangeSeekBar;
    private FrameExtractor frameExtractor;
    /**
     * Starts as the display width in pixels; setupRangeSeekBar shrinks it for videos under 60 s,
     * and pixelsPerMs is then derived from the shrunk value.
     */
    private int screenWidth; // 屏幕宽度
    /**
     * Milliseconds of video per pixel of horizontal strip scroll, used to turn
     * computeScrollOffset() into scrollOffset.
     */
    private float msPerPixel;
    /**
     * Pixels per millisecond inside the selected window, used to place the progress marker over
     * the strip.
     */
    private float pixelsPerMs;
    /**
     * Time in ms at the left edge of the scrolled thumbnail strip; it is added to the range bar's
     * relative values to get absolute times.
     */
    private long scrollOffset = 0;

    /**
     * 起始时间 单位毫秒
     */
    private long startTime;
    /**
     * 终止时间 单位毫秒
     */
    private long endTime;

    /**
     * activity是否销毁
     */
    boolean destroyed = false;

    /**
     * Only shows or hides the overlay view. The cut button later reads srGroupView's visibility
     * and hasVisibleComponent() to choose between the overlay branch and the plain trim branch.
     */
    private CompoundButton.OnCheckedChangeListener srCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (srGroupView != null) {
                if (!isChecked) {
                    srGroupView.hideView();
                } else {
                    srGroupView.showView();
                }
            }
        }
    };

    private View.OnClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.video_trim_header_back:
                    finish();
                    break;
                case R.id.video_trim_header_cut:
                    // Overlay branch: the trim writes an intermediate "_cut" file, and SRGroupView
                    // renders the overlay from it into resultPath.
                    if (srGroupView.getVisibility() == View.VISIBLE && srGroupView.hasVisibleComponent()) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }

                        String cutFileName = buildCutFileName(sourcePath);
                        cutPath = DownloadPaths.secondaryVideoDownloadDir + File.separator + cutFileName;
                        // XTrim takes the range in milliseconds.
                        boolean isTrimSucc = XTrim.trim(sourcePath, cutPath, (int) startTime, (int) endTime);

                        // On failure nothing is rendered, and cutPath is left pointing at a file
                        // that may not exist.
                        if (!isTrimSucc) {
                            Logger.t("iZeekerTour").info("cut error");
                            ToastUtils.show(getString(R.string.clip_video_edit_failed));
                            return;
                        }

                        // buildCutFileName returns null when the file does not exist. The cut file
                        // must therefore already be on disk, which the trim success check above
                        // guarantees. The result name takes a fresh timestamp and drops the "_cut"
                        // marker, and is shared under that name.
                        String resultFileName = buildCutFileName(cutPath).replace("_cut", "");
                        resultPath = DownloadPaths.secondaryVideoDownloadDir + File.separator + resultFileName;
                        // A new listener is set on each cut. When the render completes, it shares
                        // resultPath and deletes the intermediate cutPath file, so only the final
                        // file remains.
                        srGroupView.setSRListener(new SRGroupView.SRListener() {
                            @Override
                            public void onError() {
                                ToastUtils.show(getString(R.string.clip_video_edit_failed));
                            }

                            @Override
                            public void onComplete() {
                                if (videoView.isPlaying()) {
                                    videoView.pause();
                                }

                                // Toast
                                ToastUtils.show(getString(R.string.clip_video_edit_success));

                                FileUtils.scanFile(VideoTrimActivity.this, new File(resultPath));

                                //分享
                                ShareUtils.shareFile(VideoTrimActivity.this, resultPath, "com.yrcx.izeekertour.fileprovider", resultFileName);

                                // 删除原文件，只存最终合成文件
                                InfoConverter.deleteFile(cutPath);
                            }

                            @Override
                            public void onPrepared() {

                            }
                        });

                        // The cast binds before the division, so whole seconds are passed,
                        // truncated: 65432 ms becomes 65.
                        srGroupView.processWaterMark(cutPath, resultPath, (int) startTime / 1000, (int) endTime / 1000);
                    } else {
                        // In this branch there is no intermediate file, so the trimmed output
                        // uses the final name without "_cut" and is shared under it.
                        String cutFileName = buildCutFileName(sourcePath).replace("_cut", "");
                        // This local name shadows the cutPath field.
                        String cutPath = DownloadPaths.secondaryVideoDownloadDir + File.separator + cutFileName;
                        // Unlike the overlay branch, playback is not paused before this trim.
                        boolean isSuccess = XTrim.trim(sourcePath, cutPath, (int) startTime, (int) endTime);
                        if (isSuccess) {
                            ToastUtils.show(getString(R.string.clip_video_edit_success));

                            FileUtils.scanFile(VideoTrimActivity.this, new File(cutPath));

                            //分享
                            ShareUtils.shareFile(VideoTrimActivity.this, cutPath, "com.yrcx.izeekertour.fileprovider", cutFileName);
                        } else {
                            ToastUtils.show(getString(R.string.clip_video_edit_failed));
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Keeps the selected window in step with the thumbnail strip. While scrolling, it only updates
     * the labels and the bar; once the strip comes to rest, playback restarts from the new start.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // computeScrollOffset gives pixels; msPerPixel turns them into the millisecond
                    // offset of the visible strip.
                    int scrollHorizontalOffset = computeScrollOffset();
                    scrollOffset = (long) (msPerPixel * scrollHorizontalOffset);
                    startTime = rangeSeekBar.getSelectedMinValue() + scrollOffset;
                    endTime = rangeSeekBar.getSelectedMaxValue() + scrollOffset;
                    if (videoView != null) {
                        videoView.pause();
                        // The seek happens before the 3000 ms floor below is applied, and the
                        // floor only raises endTime.
                        videoView.seekTo(startTime);
                        videoView.play();
                    }

                    // Keeps the end at least 3 s into the video, matching the bar's minimum span
                    // of 3000 ms.
                    if (endTime < 3000L) {
                        endTime = 3000L;
                    }
                    updateTimeLabels();

                    rangeSeekBar.setTimeRange(startTime, endTime);
                    rangeSeekBar.invalidate();

                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // Any drag or fling hides the progress marker and cancels its animation,
                    // because the marker's pixel positions were computed for the old scrollOffset.
                    if (thumbnailSeekBar.getVisibility() == View.VISIBLE) {
                        thumbnailSeekBar.setVisibility(View.GONE);
                        stopProgressAnimation();
                    }

                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Runs on every scroll step, so the labels follow the finger. This path does not apply
            // the 3000 ms floor or seek the player.
            scrollOffset = (long) (msPerPixel * computeScrollOffset());
            startTime = rangeSeekBar.getSelectedMinValue() + scrollOffset;
            endTime = rangeSeekBar.getSelectedMaxValue() + scrollOffset;
            updateTimeLabels();
            rangeSeekBar.setTimeRange(startTime, endTime);
            rangeSeekBar.invalidate();
        }
    };

    // 60s预览
    private Runnable progressUpdater = () -> checkPlaybackEnd();

    /**
     * Horizontal pixel scroll of the strip, taken from the first visible item: its index times its
     * width, plus the part of it that is scrolled off to the left. Example: item 3, 18 px wide,
     * left at -5 gives 3*18 - (-5) = 59 px. With no layout manager or no attached view, the result
     * is 0.
     */
    private int computeScrollOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) thumbnailList.getLayoutManager();
        int position = 0;
        if (layoutManager != null) {
            position = layoutManager.findFirstVisibleItemPosition();
        }
        View firstItemView = null;
        if (layoutManager != null) {
            firstItemView = layoutManager.findViewByPosition(position);
        }
        int itemWidth = 0;
        if (firstItemView != null) {
            itemWidth = firstItemView.getWidth();
            return position * itemWidth - firstItemView.getLeft();
        }
        return position * itemWidth;
    }

    /**
     * The bar reports minValue and maxValue relative to the visible strip; adding scrollOffset
     * turns them into absolute positions in the file.
     */
    private RangeSeekBarView.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBarView.OnRangeSeekBarChangeListener() {
        @Override
        public void onValuesChanged(RangeSeekBarView seekBar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBarView.Thumb pressedThumb) {
            startTime = minValue + scrollOffset;
            endTime = maxValue + scrollOffset;

            if (endTime < 3000L) {
                endTime = 3000L;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                // While a thumb is dragged, the marker is hidden and playback is paused, so the
                // preview does not run past a window that is still changing.
                case MotionEvent.ACTION_MOVE:
                    if (thumbnailSeekBar.getVisibility() == View.VISIBLE) {
                        thumbnailSeekBar.setVisibility(View.GONE);
                    }

                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                    }

                    break;
                // On release, playback restarts from the new startTime.
                case MotionEvent.ACTION_UP:
                    if (videoView != null) {
                        videoView.pause();
                        videoView.seekTo(startTime);
                        videoView.play();
                    }
                    break;
                default:
                    break;
            }

            updateTimeLabels();

            rangeSeekBar.setTimeRange(startTime, endTime);
        }
    };

    /**
     * 更新时间标签
     */
    private void updateTimeLabels() {
        // Times are passed in whole seconds (the division truncates). An empty formatted string
        // leaves the previous label text in place.
        String startTimeStr = TimeUtil.formatDuration(startTime / 1000);
        String endTimeStr = TimeUtil.formatDuration(endTime / 1000);
        if (!TextUtils.isEmpty(startTimeStr)) {
            startTimeView.setText(startTimeStr);
        }
        if (!TextUtils.isEmpty(endTimeStr)) {
            endTimeView.setText(endTimeStr);
        }
    }

    /**
     * Without extras, nothing is configured: the player is never prepared, so setupRangeSeekBar
     * and thumbnail extraction never run.
     */
    private void loadIntentData() {
        if (getIntent() == null) return;


        Bundle extras = getIntent().getExtras();
        if (extras == null) return;

        sourcePath = extras.getString(EXTRA_PATH);
        String name = extras.getString(EXTRA_NAME);
        String datetime = extras.getString(EXTRA_DATETIME);
        Serializable extraInfos = extras.getSerializable(EXTRA_INFOS);
        // Unchecked cast of the extra. A missing list becomes an empty one, so the checks below
        // never see null.
        List<RMCInfo> rmcInfos = extraInfos != null ? (List<RMCInfo>) extraInfos : new ArrayList<>();

        // With no RMC data, the overlay view is INVISIBLE. The cut button's overlay branch
        // requires VISIBLE, so cuts then always take the plain trim branch.
        if (rmcInfos.isEmpty()) {
            srGroupView.setVisibility(View.INVISIBLE);
            setSrControlsHidden(true);
        }

        srGroupView.setRmcInfos(rmcInfos);

        // An empty path skips player setup entirely; onVideoPrepared, and so setupRangeSeekBar,
        // never fires.
        if (!TextUtils.isEmpty(sourcePath)) {
            videoView.setHeaderEnabled(false)
                    .setSimpleCtrlEnabled(true)
                    .setFooterEnabled(false)
                    .setGestureEnabled(false)
                    .setOrientationListening(false)
                    .setStartOnPrepared(true)
                    .setReloadEnabled(true)
                    .initPlayer();
            videoView.setOnPlayListener(() -> onVideoPlay());
            videoView.setOnStopListener(() -> onVideoStop());
            videoView.setDataSource(sourcePath);
            // Preparation is asynchronous; the prepared callback wired in initViews leads to
            // setupRangeSeekBar.
            videoView.prepareAsync();
        }

        srGroupView.setPlayerView(videoView);

        if (!TextUtils.isEmpty(name)) {
            titleView.setText(name);
        }
        if (!TextUtils.isEmpty(datetime)) {
            datetimeView.setText(datetime);
        }
    }

    /**
     * Must run before loadIntentData, which dereferences srGroupView, videoView, titleView and
     * datetimeView without null checks.
     */
    private void initViews() {
        // 关闭
        ImageView backView = findViewById(R.id.video_trim_header_back);
        titleView = findViewById(R.id.video_trim_header_title);
        // 裁剪
        ImageView cutView = findViewById(R.id.video_trim_header_cut);
        videoView = findViewById(R.id.video_trim_player);
        datetimeView = findViewById(R.id.video_trim_file_datetime_tv);
        thumbnailList = findViewById(R.id.video_trim_thumbnail_list);
        thumbnailSeekBar = findViewById(R.id.video_trim_thumbnail_seekbar);
        startTimeView = findViewById(R.id.start_time_tv);
        endTimeView = findViewById(R.id.end_time_tv);
        rangeSeekBarContainer = findViewById(R.id.video_trim_rangeseekbar_container);
        thumbnailContainer = findViewById(R.id.video_trim_thumbnail_container);

        srFrame = findViewById(R.id.sr_frame);
        srGroupView = findViewById(R.id.sr_group);
        srParent = findViewById(R.id.sr_parent);
        srTextView = findViewById(R.id.sr_tv);
        srSwitch = findViewById(R.id.switch_sr);
        srSwitch.setOnCheckedChangeListener(srCheckedListener);

        videoView.setOnPreparedListener(iMediaPlayer -> onVideoPrepared(iMediaPlayer));
        videoView.setOnCompletionListener(iMediaPlayer -> onVideoCompletion(iMediaPlayer));
        videoView.setOnInfoListener((iMediaPlayer, what, extra) -> onVideoInfo(iMediaPlayer, what, extra));
        backView.setOnClickListener(clickListener);
        cutView.setOnClickListener(clickListener);
        // A horizontal strip: each adapter item is one thumbnail, and scroll offsets are read from
        // its first visible item.
        thumbnailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailAdapter = new VideoTrimmerAdapter(this);
        thumbnailList.setAdapter(thumbnailAdapter);
        thumbnailList.addOnScrollListener(scrollListener);
    }

    /**
     * Returns without launching, and only logs, when the path is empty, does not exist or is a
     * directory. The list is cast to Serializable for the bundle, so it must be a serializable
     * List implementation; a null list arrives as an absent extra, which loadIntentData treats as
     * empty.
     */
    public static void start(Activity activity, String filePath, List<RMCInfo> rmcInfos) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.t("iZeekerTour").error("文件路径为空");
            return;
        }

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            Logger.t("iZeekerTour").error("文件不存在或者文件是一个目录");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PATH, file.getAbsolutePath());
        bundle.putString(EXTRA_NAME, file.getName());
        bundle.putString(EXTRA_DATETIME, FileUtils.formatDate(file.lastModified()));
        bundle.putSerializable(EXTRA_INFOS, (Serializable) rmcInfos);

        Intent intent = new Intent(activity, VideoTrimActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Called when playback starts. It restarts the marker animation and the end-of-window polling,
     * starts the once-per-second tick loop and starts the overlay's timer.
     */
    private void onVideoPlay() {
        restartProgress();

        Message msg = handler.obtainMessage();
        msg.what = MessageWhat.WHAT_TICK;
        // The tick code is also stored as obj so that
        // removeCallbacksAndMessages(MessageWhat.WHAT_TICK) can match these messages by token.
        // Autoboxing 0 always yields the same cached Integer, so the reference comparison matches.
        msg.obj = MessageWhat.WHAT_TICK;
        handler.sendMessage(msg);

        srGroupView.startTimer();
    }

    /**
     * Undoes onVideoPlay: it cancels the marker animation, drops pending ticks and stops the
     * overlay timer.
     */
    private void onVideoStop() {
        stopProgressAnimation();
        handler.removeCallbacksAndMessages(MessageWhat.WHAT_TICK);
        srGroupView.stopTimer();
    }

    /**
     * Returns true for every info event.
     */
    private static boolean onVideoInfo(IXMediaPlayer iMediaPlayer, int what, int extra) {
        return true;
    }

    private void onVideoPrepared(IXMediaPlayer iMediaPlayer) {
        // 播放器准备完毕
        setupRangeSeekBar();
    }

    /**
     * At the end of the file, the preview loops back to startTime instead of stopping.
     */
    private void onVideoCompletion(IXMediaPlayer iMediaPlayer) {
        restartPlayback();
    }

    /**
     * Called once per extracted bitmap. Bitmaps are kept only while the adapter holds fewer than
     * one per whole second of video: a 45.8 s video gets at most 45 thumbnails. Results that
     * arrive after onDestroy are dropped.
     */
    private void onFrameExtracted(long videoLengthMs, Bitmap bitmap) {
        if (destroyed) {
            return;
        }

        int totalThumbsCount = thumbnailAdapter.getItemCount();
        if (videoLengthMs > 0 && totalThumbsCount < videoLengthMs / 1000) {
            thumbnailAdapter.addBitmap(bitmap);

            // The adapter is refreshed through handleMessage with WHAT_REFRESH, not directly from
            // this callback.
            Message msg = handler.obtainMessage();
            msg.what = MessageWhat.WHAT_REFRESH;
            msg.obj = MessageWhat.WHAT_REFRESH;
            handler.sendMessage(msg);
        }
    }

    /**
     * Moves the marker by setting its left margin to the animator's current pixel value.
     */
    private void updateProgressMargin(FrameLayout.LayoutParams params, ValueAnimator valueAnimator) {
        params.leftMargin = (int) valueAnimator.getAnimatedValue();
        thumbnailSeekBar.setLayoutParams(params);
    }

    /**
     * progressUpdater is removed from the handler only while the animator is still running.
     */
    private void stopProgressAnimation() {
        thumbnailSeekBar.clearAnimation();
        if (progressAnimator != null && progressAnimator.isRunning()) {
            handler.removeCallbacks(progressUpdater);
            progressAnimator.cancel();
        }
    }

    /**
     * Restarts playback from the window start. Stopping the animation and the ticks first keeps
     * them from running alongside the ones onVideoPlay starts.
     */
    private void restartPlayback() {
        stopProgressAnimation();
        handler.removeCallbacksAndMessages(MessageWhat.WHAT_TICK);
        if (videoView != null) {
            videoView.pause();
            videoView.seekTo(startTime);
            videoView.play();
        }
    }

    /**
     * Runs from the prepared callback, because it needs the video's size and duration.
     */
    private void setupRangeSeekBar() {
        // Once per file: a later prepare (a reload) keeps the bar, the strip and the gauges.
        if (rangeSeekBar != null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Gives the overlay frame the video's aspect ratio at full screen width: a 1920x1080 video
        // on a 1080 px screen gets 1080 * 0.5625 = 607 px. Only a positive height is applied.
        int height = (int) (displayMetrics.widthPixels * ((float) videoView.getVideoHeight() / videoView.getVideoWidth()));
        layoutParams.height = height;
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        layoutParams.addRule(RelativeLayout.BELOW, R.id.video_trim_header_container);
        if (layoutParams.height > 0) {
            srFrame.setLayoutParams(layoutParams);
        }

        srGroupView.setSRParentView(srParent);
        srGroupView.setVideoWidth(videoView.getVideoWidth());
        srGroupView.setVideoHeight(videoView.getVideoHeight());
        srGroupView.setParentHeight(layoutParams.height);
        // The overlay view receives its parent, the video size and the frame height before its
        // components are added.
        srGroupView.addAllComponents();

        long maxLength = videoView.getDuration();
        startTime = 0L;
        // Videos under 60 s select their full length, and the strip narrows in proportion: 1080 /
        // 60 = 18 px per second, times 45 s, gives 810 px. Both steps use integer division, so
        // partial seconds are dropped.
        if (maxLength < 60000L) {
            endTime = maxLength;

            // 不足60s 缩短宽度
            int maxLengthSeconds = (int) (maxLength / 1000);
            screenWidth = screenWidth / 60 * maxLengthSeconds;
            thumbnailContainer.getLayoutParams().width = screenWidth;
        } else {
            // Longer videos start with a 60 s window at the beginning; the user reaches later
            // parts by scrolling the strip.
            endTime = 60000L;
        }

        thumbnailList.addItemDecoration(new SpacesItemDecoration(0, 60));

        // The bar's own bounds are the initial window, so the values it reports are relative to
        // the strip's left edge.
        rangeSeekBar = new RangeSeekBarView(getBaseContext(), startTime, endTime);

        rangeSeekBar.setSelectedMinValue(startTime);
        rangeSeekBar.setSelectedMaxValue(endTime);
        rangeSeekBar.setTimeRange(startTime, endTime);
        rangeSeekBar.setMinShootTime(3000L);
        // Notifying while dragging produces the ACTION_MOVE callbacks that pause playback and
        // update the labels live.
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);

        // 更新时间
        updateTimeLabels();

        rangeSeekBarContainer.addView(rangeSeekBar);
        // With a 1080 px wide screen, msPerPixel is 1000 / (1080 / 60) ≈ 55.6 ms per pixel (one
        // second per thumbnail, as wide as the adapter makes it) and pixelsPerMs is 1080 / 60000
        // = 0.018. A scroll of 540 px then shifts the window by about 30 s.
        msPerPixel = 1000.0F / (displayMetrics.widthPixels / 60);
        // Uses the possibly narrowed screenWidth. For a 45 s video on a 1080 px screen this is 810
        // / 45000 = 0.018, the same pixel density as the 60 s case (1080 / 60000).
        pixelsPerMs = screenWidth * 1f / (endTime - startTime);

        // Thumbnail extraction starts only here, once the duration is known; onFrameExtracted
        // needs it to cap the thumbnail count.
        frameExtractor.getFrame(sourcePath, bitmap -> {
            onFrameExtracted(maxLength, bitmap);
        });
    }

    /**
     * Animates the marker from the current playback position to endTime, both mapped into strip
     * pixels relative to scrollOffset, over the real remaining time. Example: scrollOffset 10000,
     * position 15000, endTime 40000 and 0.018 px/ms give 90 px to 540 px over 25000 ms.
     */
    private void startProgressAnimation() {
        if (thumbnailSeekBar.getVisibility() == View.GONE) {
            thumbnailSeekBar.setVisibility(View.VISIBLE);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbnailSeekBar.getLayoutParams();
        int start = (int) ((videoView.getCurrentPosition() - scrollOffset) * pixelsPerMs);
        int end = (int) ((endTime - scrollOffset) * pixelsPerMs);
        progressAnimator = ValueAnimator.ofInt(start, end)
                .setDuration(endTime - scrollOffset - (videoView.getCurrentPosition() - scrollOffset));
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(valueAnimator -> updateProgressMargin(params, valueAnimator));
        progressAnimator.start();
    }

    /**
     * Stops any running animation before starting a new one, so only one animator drives the
     * marker. It then starts the checkPlaybackEnd polling loop.
     */
    private void restartProgress() {
        stopProgressAnimation();
        startProgressAnimation();
        handler.post(progressUpdater);
    }


    /**
     * A null token removes every pending message and runnable. Nulling the handler afterwards
     * makes it unusable for any later callback.
     */
    private void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 设置超分开关布局是否展示
     * @param hidden true hides the switch and its label, false shows them
     */
    private void setSrControlsHidden(boolean hidden) {
        // INVISIBLE rather than GONE, so the switch and its label keep their space in the layout.
        if (hidden) {
            srSwitch.setVisibility(View.INVISIBLE);
            srTextView.setVisibility(View.INVISIBLE);
        } else {
            srSwitch.setVisibility(View.VISIBLE);
            srTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for an empty path or a missing file. Otherwise it builds a new name from the
     * current time in the pattern yyyy_MMdd_HHmmss, then "_cut." and the source's extension. A
     * name with no dot yields the whole name as the extension, because lastIndexOf returns -1.
     */
    protected String buildCutFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String[] suffixParts = new String[0];
        String fileNameWithExtension = file.getName();
        try {
            // The extension is the segment after the last dot, so "a.b.mp4" yields "mp4". Splitting
            // on the line separator keeps only its first line.
            String suffix = fileNameWithExtension.substring(fileNameWithExtension.lastIndexOf('.') + 1);
            String lineSeparator = System.getProperty("line.separator");
            Objects.requireNonNull(lineSeparator);
            suffixParts = suffix.split(lineSeparator);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the device's default locale for the timestamp digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.getDefault());
        return sdf.format(Calendar.getInstance().getTime()) + "_cut." + suffixParts[0];
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MessageWhat.WHAT_TICK:
                Message tickMsg = handler.obtainMessage();
                tickMsg.what = MessageWhat.WHAT_TICK;
                tickMsg.obj = MessageWhat.WHAT_TICK;
                handler.sendMessageDelayed(tickMsg, 1000L);
                break;
            case MessageWhat.WHAT_REFRESH:
                thumbnailAdapter.notifyDataSetChanged();
                break;
            case MessageWhat.WHAT_SCROLL:
                long currentPosition = videoView.getCurrentPosition();
                thumbnailList.scrollToPosition((int) (currentPosition / 1000));
                break;
            default:
                break;
        }

    }

    /**
     * 播放到终止时间时从起始时间重新播放，否则继续检查
     */
    private void checkPlaybackEnd() {
        // This compares the playback position with the range end. At or past the end, the preview
        // loops back to startTime; otherwise the check runs again 50 ms later.
        if (videoView == null) return;

        if (videoView.getCurrentPosition() >= endTime) {
            if (videoView != null) {
                videoView.pause();
                videoView.seekTo(startTime);
                videoView.play();
            }
        } else {
            // Once the end is reached, polling stops here; only another restartProgress starts it
            // again.
            handler.postDelayed(progressUpdater, 50);
        }
    }


    /**
     * Message codes for handleMessage. The tick and refresh messages also carry their code as obj,
     * which serves as a removal token.
     */
    interface MessageWhat {
        int WHAT_TICK = 0;
        int WHAT_REFRESH = 1;
        int WHAT_IDLE = 2;
        int WHAT_SCROLL = 3;
    }

    @NonNull
    @Override
    protected DefaultPresenter createPresenter() {
        return new DefaultPresenter(this);
    }

    /**
     * Finishes directly, with no result set.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The order matters: screenWidth must be set before setupRangeSeekBar scales it. The handler
     * must exist before any play callback posts to it. initViews must run before loadIntentData
     * uses the views. frameExtractor must exist before the prepared callback calls getFrame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        handler = new MessageHandler(this);

        initViews();

        frameExtractor = new FrameExtractor();

        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first, so frame callbacks that arrive during or after teardown are ignored by
        // onFrameExtracted.
        destroyed = true;

        // 停止抽取缩略图
        if (frameExtractor != null) {
            frameExtractor.cancel();
        }

        // 释放List的Bitmap
        if (thumbnailAdapter != null) {
            thumbnailAdapter.recycleBitmaps();
        }

        // release SRGroup
        srGroupView.release();

        if (videoView != null) {
            videoView.stop();
            videoView.release();
            // Nulling the player makes checkPlaybackEnd and the null-checked listeners do nothing
            // if they run late.
            videoView = null;
        }

        releaseHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (srGroupView == null) {
            return;
        }
        // While the overlay is still rendering, playback does not resume; once the render has
        // completed, or none has started, playback resumes.
        if (srGroupView.processing && !srGroupView.completed) {
            return;
        }

        videoView.play();

        srGroupView.refreshIfCompleted();
    }
}
