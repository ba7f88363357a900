/*
 * Plays one recorded video, passed as a serializable FileDetail in the launch intent, and draws
 * its GPS route on a map when fixes exist, with a marker that follows playback. Device files whose
 * link supports online tracks first fetch an XML track and start the player only when that request
 * ends. Other files start the player at once, and their fixes are read from the local file. After
 * the player is prepared, a MessageHandler runs TrackLoader and then handles messages 0 (show
 * map), 1 (draw the route once the map is ready) and 2 (move the marker). All of these index the
 * shared latitude and longitude lists by whole seconds of playback. Finishing returns download and
 * delete flags and the list position to the caller.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.android.base.gpsparser.GPSParser;
import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.android.corebase.parser.XmlParser;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMapActivity;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.common.entity.OnlineOriginalRMCInfo;
import com.pelveren.lercenker.common.entity.OnlineRMCInfo;
import com.pelveren.lercenker.common.view.SegmentView;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;
import com.pelveren.map.base.XMarker;
import com.pelveren.xplayer.IXMediaPlayer;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadTaskDialog;
import unnamed.DebouncedClickListener;
import unnamed.DefaultContract;
import unnamed.DownloadPaths;
import unnamed.FileOpener;
import unnamed.FileUtils;
import unnamed.LanguageManager;
import unnamed.MessageHandler;
import unnamed.NotNull;
import unnamed.RMCInfoConverter;
import unnamed.ShareUtils;
import unnamed.ToastUtils;

/**
 * 视频播放界面
 */
public class VideoPlaybackActivity extends BaseMapActivity<DefaultContract.View, DefaultPresenter>
        implements DefaultContract.View, MessageHandler.MessageCallback {

    private VideoView videoView = null;

    /**
     * List index received as "current_position"; it is passed back unchanged in every result so
     * the caller can find the entry.
     */
    private int currentPosition; // 当前列表中的位置
    private FileDetail fileDetail = null; // 待播放的文件信息

    private ConfirmDialog deleteDialog = null;
    private DownloadTaskDialog downloadDialog = null;

    private RelativeLayout headerContainer;
    private TextView headerTitle;
    private ImageView cutButton;
    private TextView fileTimeText;
    private ImageView downloadButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private RelativeLayout mapPanel;

    /**
     * Set only after message 1 has drawn the route and markers; until then play and stop events
     * leave the marker loop alone.
     */
    private boolean routeLoaded = false; // 是否已加载轨迹
    private MessageHandler handler = null;
    /**
     * Latitude list, kept parallel to the longitude list and filled by TrackLoader. Entry i is
     * treated as the fix for second i of the video, so readers always bound an index by the
     * smaller list size.
     */
    private List<Double> latitudes = new ArrayList<>();
    private List<Double> longitudes = new ArrayList<>();
    private XMarker startMarker = null;
    private XMarker endMarker = null;
    private XMarker positionMarker = null;

    /**
     * Fixes parsed from a local file; they are handed to the trim screen and stay empty for online
     * tracks.
     */
    private List<RMCInfo> rmcInfos = new ArrayList<>(); // GPS信息

    private DisposableObserver<Boolean> deleteObserver = null;
    private DisposableObserver<String> trackObserver = null;

    /**
     * Kept up to date by onAppStateChanged; while true, a prepare or a download state change does
     * not start playback.
     */
    private boolean inBackground = false; // 当前是否处在后台
    /**
     * Set once a download reports it has stopped running; it is sent back as "download_event" so
     * the caller can refresh its list.
     */
    private boolean downloadStarted = false; // 标识是否开启过下载任务

    /**
     * Playback position in milliseconds to restore after a reload. onPrepared seeks to it and
     * clears it, so zero means nothing to restore.
     */
    private long seekPosition = 0; // 重新加载后恢复播放的位置
    /**
     * Count of info code 701 events, used only by onVideoInfo to space out the slow-network toast.
     */
    private int slowNetworkCount = 0;

    /**
     * Fixes built from the camera's XML reply; TrackLoader reads them for any file that is not
     * LOCAL_NORMAL. The reference may be null if the converter returns null.
     */
    private List<OnlineRMCInfo> onlineRmcInfos = new ArrayList<>();

    // 下载任务监听器
    private DownloadTaskDialog.Listener downloadListener = new DownloadTaskDialog.Listener() {
        @Override
        public void onDownloadStateChanged(boolean isDownloading) {
            // Resumes the video that the download click paused, unless the app is in the
            // background.
            if (!inBackground && videoView != null) {
                if (!videoView.isPlaying()) {
                    videoView.play();
                }
            }
            // False means the download has finished (true: cancelled or failed). The result then
            // reports a download, and the share button replaces the download button.
            if (!isDownloading) {
                downloadStarted = true;
                downloadButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    };

    // 防抖点击监听
    @SuppressLint("NonConstantResourceId")
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.video_playback_map_location:
                    // Converts milliseconds to a track index, e.g. 12,345 ms gives 12. Taps after
                    // the last fix are ignored.
                    int indexL = (int) (videoView.getCurrentPosition() / 1000);
                    if (indexL >= Math.min(latitudes.size(), longitudes.size())) {
                        return;
                    }
                    setMapStatus(latitudes.get(indexL), longitudes.get(indexL));
                    break;
                case R.id.video_playback_header_back: // 返回
                    finishWithResult(false, currentPosition);
                    break;
                case R.id.video_playback_header_cut: // 裁剪
                    // The trim screen gets the local path and the parsed fixes; the cut button is
                    // only made visible for local-only videos longer than five seconds.
                    VideoTrimActivity.start(VideoPlaybackActivity.this,
                            fileDetail.getLocalPath(), rmcInfos);
                    break;
                case R.id.video_playback_file_download: // 下载
                    if (videoView != null) {
                        // Paused while the dialog is open; the download listener resumes it when
                        // the download state changes.
                        videoView.pause();
                    }
                    // The dialog is built once and reused, so later taps only replace its task
                    // list.
                    if (downloadDialog == null) {
                        downloadDialog = new DownloadTaskDialog(VideoPlaybackActivity.this);
                        downloadDialog.setCancelable(false);
                        downloadDialog.setListener(downloadListener);
                    }
                    // Every dot in the name gets a timestamp marker, so the download lands under a
                    // temporary name, e.g. "A.mp4" becomes "A_tmp_<millis>.mp4".
                    String path = DownloadPaths.videoDownloadDir + File.separator + fileDetail.getName()
                            .replace(".",
                                    "_tmp_" + System.currentTimeMillis() + ".");
                    Task task = XDownload.getInstance().buildTask(fileDetail.getName(),
                            fileDetail.getUrl(),
                            path, null);
                    // If no task can be built, the dialog is not shown and the video stays paused.
                    if (task == null) {
                        return;
                    }
                    List<DownloadTask> downloadTasks = new ArrayList<>();
                    downloadTasks.add(new DownloadTask(task, fileDetail.getSize()));
                    downloadDialog.setTasks(downloadTasks);
                    downloadDialog.show();
                    break;
                case R.id.video_playback_file_share: // 分享
                    MobclickAgent.onEvent(VideoPlaybackActivity.this, "share");
                    // Logs a "share" analytics event, then shares the local copy through the given
                    // FileProvider authority.
                    ShareUtils.shareFile(VideoPlaybackActivity.this, fileDetail.getLocalPath(),
                            "com.yrcx.izeekertour.fileprovider", fileDetail.getName());
                    break;
                case R.id.video_playback_file_delete: // 删除
                    if (deleteDialog == null) {
                        deleteDialog = new ConfirmDialog(VideoPlaybackActivity.this);
                        deleteDialog.setTitle(R.string.video_playback_tip_delete);
                        // Deletion only runs after the user confirms in the dialog.
                        deleteDialog.setListener(() -> deleteCurrentFile());
                    }
                    deleteDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    // 地图切换监听
    private SegmentView.OnSegmentViewClickListener segmentListener = (view, position) ->
            onSegmentClick(view, position);

    interface PlaybackModes {
        int TYPE_A = 0;
        int TYPE_B = 1;
        int TYPE_C = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playback);
        bindViews();
        readIntentExtras();
        // With no file info there is nothing to bind or play, so setup stops after the views are
        // bound.
        if (fileDetail == null) {
            return;
        }
        bindFileInfo();

        boolean online = UnifiedLink.getInstance().hasOnlineTrackFunction();
        // Device files with online track support load the track first; loadOnlineTrack starts the
        // player from its completion or error callback, so the player never waits forever.
        if (fileDetail.getDataSource() == DataSource.DEVICE && online) {
            loadOnlineTrack();
        } else {
            initPlayer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateOrientation();
        // The video is not resumed while the download dialog is showing, which matches the pause
        // on the download click.
        if (downloadDialog == null || !downloadDialog.isShowing()) {
            videoView.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onWifiConnectionChanged(boolean connected) {
        super.onWifiConnectionChanged(connected);
        // A file that exists on the device cannot keep streaming without Wi‑Fi, so the screen
        // closes.
        if (!connected && fileDetail.isExistsInDevice()) {
            finish();
        }
    }

    @Override
    protected void onAppStateChanged(boolean foreground) {
        super.onAppStateChanged(foreground);
        inBackground = !foreground;
        if (inBackground && videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is released before videoView is set to null below, so a queued marker update
        // cannot run against a missing view.
        releaseHandler();
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        if (positionMarker != null) {
            positionMarker.remove();
            positionMarker = null;
        }
        if (deleteObserver != null && !deleteObserver.isDisposed()) {
            deleteObserver.dispose();
            deleteObserver = null;
        }
        if (trackObserver != null && !trackObserver.isDisposed()) {
            trackObserver.dispose();
            trackObserver = null;
        }
        // The player is stopped and released before the reference is dropped; the download dialog
        // is cancelled last.
        videoView.stop();
        videoView.release();
        videoView = null;
        if (downloadDialog != null) {
            downloadDialog.cancel();
            downloadDialog = null;
        }
    }

    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        if (videoView != null) {
            videoView.onLandscapeOrientation();
        }
        // Landscape hides the header and its buttons; portrait brings them back.
        headerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        if (videoView != null) {
            videoView.onPortraitOrientation();
        }
        headerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMapReady() {
        super.onMapReady();
        // The route is only drawn once the map can accept it; message 1 does the drawing and
        // starts the marker loop.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With an OK result for REQUEST_DELETE, the local copy is deleted too, and the caller is
        // told a delete happened.
        if (requestCode == FileOpener.REQUEST_DELETE) {
            if (resultCode == RESULT_OK) {
                // 删除原来的视频文件
                FileUtils.deleteFile(this,
                        new File(fileDetail.getLocalPath()));
                ToastUtils.show(getString(R.string.delete_completed));
                finishWithResult(true, currentPosition);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The video view gets the back press first. Only when it does not consume it does the
        // screen finish with no delete.
        if (videoView == null || !videoView.handleBackPress()) {
            finishWithResult(false, currentPosition);
        }
    }

    @NonNull
    @Override
    protected DefaultPresenter createPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    protected void setScreenLocked(boolean locked) {
        super.setScreenLocked(locked);
        // Locking or unlocking the screen reloads the player; the saved position is restored in
        // onPrepared.
        savePlaybackPosition();
    }

    /**
     * 播放出错的处理
     */
    private boolean onPlayerError(IXMediaPlayer iXMediaPlayer, int what, int extra) {
        // Trimming and sharing are hidden once playback fails.
        cutButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        return false;
    }

    /**
     * 视频播放器准备就绪的处理
     */
    private void onPrepared(IXMediaPlayer player) {
        // 设置视频播放界面的宽、高
        int videoWidth = getResources().getDisplayMetrics().widthPixels;
        // The height follows the video's aspect ratio at full screen width. For example, a
        // 1920x1080 video on a 1080 px wide screen gets 1080 * 0.5625 = 607 px.
        int videoHeight = (int) (videoWidth
                * ((float) videoView.getVideoHeight() / videoView.getVideoWidth()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = videoHeight;
        // A zero height, such as one reported before the video size is known, keeps the existing
        // layout.
        if (videoHeight > 0) {
            videoView.setLayoutParams(params);
        }
        if (!inBackground) {
            if (downloadDialog == null || !downloadDialog.isShowing()) {
                videoView.play();
            }
            // Restores the position saved before a reload or a failed delete, then clears it so a
            // later prepare starts from the beginning.
            if (seekPosition != 0) {
                videoView.seekTo(seekPosition);
                seekPosition = 0;
            }
        }
        // 加载轨迹数据
        startProgressUpdates();
        // Trimming is only offered for a copy that is on the phone and not on the device, and only
        // when it is longer than 5000 ms.
        if (fileDetail.isExistsInLocal() && !fileDetail.isExistsInDevice()
                && videoView.getDuration() > 1000 * 5) {
            cutButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 视频开始播放的处理
     */
    private void onPlayStarted() {
        if (routeLoaded && handler != null) {
            // One marker loop at a time: a play that follows a play does not start a second.
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 视频播放结束的处理
     */
    private void onPlayStopped() {
        if (routeLoaded && handler != null) {
            // Removes every queued message, including pending marker moves, so the marker stops
            // where playback stopped.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 视频播放出现网络缓冲信号的流程处理
     */
    private boolean onVideoInfo(IXMediaPlayer player, int what, int extra) {
        // Only streamed files, present on the device but not locally, are counted.
        if (fileDetail.isExistsInDevice() && !fileDetail.isExistsInLocal()) {
            if (what == 701) {
                // The toast shows on the 5th, 6th and 7th events of a run. The 8th resets the
                // count to 0 and then raises it to 1, so after that, 3 of every 7 events show the
                // toast.
                if (slowNetworkCount > 6) {
                    slowNetworkCount = 0;
                } else if (slowNetworkCount > 3) {
                    // 网络速度较慢时，弹出提示
                    ToastUtils.show(getString(R.string.video_playback_tip_network_slow));
                }
                slowNetworkCount++;
            }
        }
        return false;
    }

    /**
     * 切换显示的地图源监听器具体实现
     */
    private void onSegmentClick(View segmentView, int checkedIndex) {
        switchMap(VideoPlaybackActivity.this, checkedIndex);
    }

    /**
     * 调转回之前的页面
     *
     * @param deleteEvent 是否执行过删除事件
     */
    private void finishWithResult(boolean deleteEvent, int currentPosition) {
        // Always reports RESULT_OK; the caller tells cases apart by "download_event",
        // "delete_event" and "position".
        Intent intent = new Intent();
        intent.putExtra("download_event", downloadStarted);
        intent.putExtra("delete_event", deleteEvent);
        intent.putExtra("position", currentPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 记录视频播放器当前播放位置
     */
    private void savePlaybackPosition() {
        // Saves the position before reload, because after a reload the player reports a fresh
        // position.
        seekPosition = videoView.getCurrentPosition();
        videoView.reload();
    }

    /**
     * 释放Handler资源
     */
    private void releaseHandler() {
        if (handler != null) {
            // Clears pending route and marker messages as well as posted runnables.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 读取Intent携带的参数
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            currentPosition = getIntent().getIntExtra("current_position", 0);
            // A missing "file_info" extra leaves fileDetail null, which makes onCreate stop early.
            fileDetail = (FileDetail) getIntent().getSerializableExtra("file_info");
        } else {
            Logger.t("RoadCam").error("video play page get null intent");
        }
    }

    /**
     * 设置文件信息
     */
    private void bindFileInfo() {
        headerTitle.setText(fileDetail.getName());
        // Delete is hidden but still takes up its space for files that exist in EVideo.
        if (fileDetail.isExistsInEVideo()) {
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // A file on the device that also has a local copy only offers share. A device-only file
        // offers download. Any other file is treated as local.
        if (fileDetail.isExistsInDevice() && fileDetail.isExistsInLocal()) {
            downloadButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            // The time shown for device files comes from the file name. For local-only files it
            // comes from the local file's last-modified time.
            fileTimeText.setText(FileUtils.getTimeFromFileName(fileDetail.getName()));
        } else if (fileDetail.isExistsInDevice()) {
            downloadButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            fileTimeText.setText(FileUtils.getTimeFromFileName(fileDetail.getName()));
        } else {
            downloadButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            fileTimeText.setText(FileUtils.formatTime(new File(fileDetail.getLocalPath()).lastModified()));
        }
    }

    /**
     * 展示地图页面
     */
    private void showMapPanel() {
        mapPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 从相机端获取在线轨迹数据
     */
    private void loadOnlineTrack() {
        Logger.t("RoadCam").info("initOnlineTrack start");
        // The observer is kept in trackObserver so onDestroy can dispose of an unfinished request.
        UnifiedLink.getInstance().proxy().getOnlineOriginalRMCInfo(fileDetail.getRemotePath(), trackObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                Logger.t("RoadCam").debug("getOnlineOriginalRMCInfo: %s", s);
                XmlParser parser = new XmlParser();
                try {
                    // If parsing throws, the exception is printed and the earlier list is left as
                    // it was. If conversion throws, the list has already been cleared.
                    OnlineOriginalRMCInfo originalRMCInfo = parser.parse(s, OnlineOriginalRMCInfo.class);
                    onlineRmcInfos.clear();
                    onlineRmcInfos = RMCInfoConverter.convert(originalRMCInfo);
                    if (onlineRmcInfos != null) {
                        Logger.t("RoadCam").debug("OnlineRMCInfo: %s", onlineRmcInfos.size() + " : " + onlineRmcInfos.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Playback starts without an online track if the request fails.
                initPlayer();
            }

            @Override
            public void onComplete() {
                Logger.t("RoadCam").info("initOnlineTrack onComplete");
                // The player starts only after the track reply is handled, so TrackLoader, which
                // runs after prepare, sees the converted fixes.
                initPlayer();
            }
        });
    }

    /**
     * 初始化视频播放界面
     */
    private void initPlayer() {
        // Without a URL no player is set up, so onPrepared never runs and no track or map is
        // loaded.
        if (TextUtils.isEmpty(fileDetail.getUrl())) {
            return;
        }
        videoView.setSimpleCtrlEnabled(true)
                .setHeaderEnabled(true)
                .setFooterEnabled(true)
                .setOrientationListening(true)
                .setGestureEnabled(true)
                .setReloadEnabled(true)
                .initPlayer();
        videoView.setTitle(fileDetail.getName());
        // 错误监听
        videoView.setOnErrorListener(this::onPlayerError);
        // 准备完成监听
        videoView.setOnPreparedListener(this::onPrepared);
        // 播放监听
        videoView.setOnPlayListener(this::onPlayStarted);
        // 停止监听
        videoView.setOnStopListener(this::onPlayStopped);
        videoView.setOnInfoListener(this::onVideoInfo);

        videoView.setDataSource(fileDetail.getUrl());
        videoView.prepareAsync();
    }

    /**
     * 初始化布局视图
     */
    private void bindViews() {
        headerContainer = findViewById(R.id.video_playback_header_container);
        View back = findViewById(R.id.video_playback_header_back);
        headerTitle = findViewById(R.id.video_playback_header_title);
        cutButton = findViewById(R.id.video_playback_header_cut);
        videoView = findViewById(R.id.video_playback_videoview);
        fileTimeText = findViewById(R.id.video_playback_file_time);
        downloadButton = findViewById(R.id.video_playback_file_download);
        shareButton = findViewById(R.id.video_playback_file_share);
        deleteButton = findViewById(R.id.video_playback_file_delete);
        mapPanel = findViewById(R.id.video_playback_map_panel);
        SegmentView segmentView = findViewById(R.id.video_playback_map_switch);
        // The map switcher is filled from the base class map names, with MAP_GOOGLE selected, and
        // changes go through onSegmentClick to switchMap.
        segmentView.setSegments(mapNameResIds, 20, MAP_GOOGLE);
        View locationView = findViewById(R.id.video_playback_map_location);
        back.setOnClickListener(clickListener);
        cutButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        segmentView.setOnSegmentViewClickListener(segmentListener);
        locationView.setOnClickListener(clickListener);
    }

    /**
     * 创建Handler并加载轨迹数据
     */
    public void startProgressUpdates() {
        // Creates the handler that carries messages 0 to 2 and runs TrackLoader through it, once
        // per file: a later prepare (a reload) keeps the track and the map already shown.
        if (handler != null) {
            return;
        }
        // The handler calls back into handleMessage on this activity; TrackLoader is posted to it
        // rather than run directly.
        handler = new MessageHandler(this);
        handler.post(new TrackLoader());
    }

    /**
     * 删除当前文件
     */
    public void deleteCurrentFile() {
        if (fileDetail.isExistsInDevice()) {
            if (videoView != null) {
                // A reset player reports position 0, so the position is read first.
                seekPosition = videoView.getCurrentPosition();
                // The player is reset so the device file is no longer being streamed while the
                // camera deletes it.
                videoView.reset();
            }
            // Remote delete of the device copy. A failure reloads the player, and onPrepared seeks
            // back to seekPosition.
            UnifiedLink.getInstance().proxy().deleteFile(new String[]{fileDetail.getRemotePath()},
                    deleteObserver = new DisposableObserver<Boolean>() {
                        private boolean deleted;

                        @Override
                        public void onNext(@NotNull Boolean aBoolean) {
                            // Only the last reply is kept; onComplete decides the outcome from it.
                            deleted = aBoolean;
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            ToastUtils.show(getString(R.string.delete_failed));
                            videoView.reload();
                        }

                        @Override
                        public void onComplete() {
                            // A false reply is a delete the camera refused.
                            if (!deleted) {
                                ToastUtils.show(getString(R.string.delete_failed));
                                videoView.reload();
                                return;
                            }
                            ToastUtils.show(getString(R.string.delete_completed));
                            finishWithResult(true, currentPosition);
                        }
                    });
        } else {
            // Local files are deleted through a system request; the outcome arrives in
            // onActivityResult under REQUEST_DELETE.
            FileOpener.requestDelete(this, fileDetail.getLocalPath());
        }
    }

    /**
     * 处理消息的回调
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // arg1 selects the map type. TrackLoader always sends MAP_GOOGLE.
                int mapType = msg.arg1;
                showMapPanel();
                showMap(this, mapType, R.id.video_playback_map_container);
                break;
            case 1:
                // TrackLoader only asks for the map when at least two fixes exist, so minSize is
                // at least 2 here and clamping gives a valid index.
                int minSize = Math.min(latitudes.size(), longitudes.size());
                int index = 0;
                if (videoView != null) {
                    long position = videoView.getCurrentPosition();
                    if (position > 0) {
                        // Position in milliseconds becomes a whole-second index into the fix
                        // lists.
                        index = (int) position / 1000;
                    }
                }
                drawRoute(latitudes, longitudes);
                if (index >= minSize) {
                    // Clamps to the last fix, e.g. 95,000 ms with 60 fixes gives index 95, which
                    // becomes 59.
                    index = minSize - 1;
                }
                setMapStatus(latitudes.get(index), longitudes.get(index));
                int idSrc = R.drawable.ic_map_marker_start_zh;
                int idEnd = R.drawable.ic_map_marker_end_zh;
                // Language value 1 selects the alternative start and end marker drawables.
                if (LanguageManager.getInstance().getLanguage() == 1) {
                    idSrc = R.drawable.ic_map_marker_start_en;
                    idEnd = R.drawable.ic_map_marker_end_en;
                }
                // The moving marker starts at the first fix, and message 2 moves it to the current
                // second.
                positionMarker = addMarker(latitudes.get(0), longitudes.get(0),
                        R.mipmap.ic_map_marker);
                startMarker = addMarker(latitudes.get(0), longitudes.get(0), idSrc);
                endMarker = addMarker(latitudes.get(latitudes.size() - 1),
                        longitudes.get(latitudes.size() - 1), idEnd);
                routeLoaded = true;
                // 绑定视频播放进度和地图轨迹
                handler.removeMessages(2);
                handler.sendEmptyMessage(2);
                break;
            case 2:
                // Each pass moves the marker to the fix for the current second and schedules
                // itself again one second later.
                long position = videoView.getCurrentPosition();
                int index1 = 0;
                if (position > 0) {
                    index1 = (int) position / 1000;
                }
                // The loop stops by itself once playback passes the last fix. onPlayStarted
                // restarts it, and onPlayStopped or releaseHandler cancels it.
                if (index1 < Math.min(latitudes.size(), longitudes.size())
                        && positionMarker != null) {
                    positionMarker.move(latitudes.get(index1), longitudes.get(index1));
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the shared coordinate lists from the local file or the online reply, then asks the
     * handler to show the map.
     */
    class TrackLoader implements Runnable {

        @Override
        public void run() {
            // Only LOCAL_NORMAL files are parsed from disk; the parser mode depends on the
            // extension: ".mp4" is 0, ".mov" is 2 and ".ts" is 4.
            if (fileDetail.getDataSource() == DataSource.LOCAL_NORMAL) {
                int parserMode;
                String path = fileDetail.getLocalPath();
                if (path.toLowerCase().endsWith(".mp4")) {
                    parserMode = 0;
                } else {
                    if (path.toLowerCase().endsWith(".mov")) {
                        parserMode = 2;
                    } else {
                        if (path.toLowerCase().endsWith(".ts")) {
                            parserMode = 4;
                        } else {
                            // Any other extension gets no track and no map.
                            return;
                        }
                    }
                }
                List<RMCInfo> rmcInfoList = GPSParser.parse(fileDetail.getLocalPath(),
                        parserMode);
                // An empty parse result leaves the lists empty and shows no map.
                if (rmcInfoList.isEmpty()) {
                    Logger.t("RoadCam").error("parse gpsinfo from file failed");
                    return;
                }
                // Kept for the trim screen; the coordinates are also copied into the two parallel
                // lists.
                rmcInfos = rmcInfoList;
                for (RMCInfo rmcInfo : rmcInfoList) {
                    longitudes.add(rmcInfo.getLongitude());
                    latitudes.add(rmcInfo.getLatitude());
                }
            } else {
                // The online list may be null when the converter returned null, and then no points
                // are added.
                if (onlineRmcInfos != null) {
                    for (OnlineRMCInfo rmcInfo : onlineRmcInfos) {
                        longitudes.add(rmcInfo.getLongitude());
                        latitudes.add(rmcInfo.getLatitude());
                    }
                }
            }
            if (longitudes.isEmpty() || latitudes.isEmpty()) {
                return;
            }
            int minSize = Math.min(latitudes.size(), longitudes.size());
            // A single fix is not drawn as a route, so the map panel stays hidden.
            if (minSize > 1) {
                // 展示地图
                Message message = handler.obtainMessage();
                message.what = 0;
                message.arg1 = MAP_GOOGLE;
                handler.sendMessage(message);
            }
        }
    }
}
