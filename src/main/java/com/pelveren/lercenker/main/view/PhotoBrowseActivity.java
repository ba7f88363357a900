/*
 * Shows one photo at a time from a list passed in through intent extras. The presenter holds the
 * list and the current position and calls back showFile and onFileDeleted. showFile picks the
 * download or share button from whether the file exists on the device and locally, then loads the
 * image with Glide into the zoomable view. Swipes ask the presenter for the next or previous file,
 * and debounced buttons start delete, download, share and reload. Back, delete and connection-loss
 * exits go through finishWithResult, which tells the caller whether a download finished, whether a
 * file was deleted, and at which position.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseConnectableActivity;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.common.view.TouchImageView;
import com.pelveren.lercenker.main.presenter.PhotoBrowsePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DebouncedClickListener;
import unnamed.DownloadPaths;
import unnamed.DownloadTaskDialog;
import unnamed.FileOpener;
import unnamed.FileUtils;
import unnamed.ImageOptions;
import unnamed.PhotoBrowseContract;
import unnamed.SwipeGestureListener;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ToastUtils;
import unnamed.ViewStateManager;

public class PhotoBrowseActivity extends BaseConnectableActivity<PhotoBrowseContract.View, PhotoBrowsePresenter> implements PhotoBrowseContract.View {

    private TextView nameView;

    private ImageView downloadButton, shareButton;

    private TextView refreshView;
    private TouchImageView displayImage;

    /**
     * Last file passed to showFile; the refresh button reloads this one, not the presenter's
     * current file.
     */
    private FileDetail fileDetail;

    /**
     * Both dialogs are built on first click and reused for later clicks.
     */
    private ConfirmDialog deleteDialog = null;

    private DownloadTaskDialog downloadDialog = null;

    private int position;
    /**
     * Set once a download completes and sent as download_event by finishWithResult, even on a
     * plain back press.
     */
    private boolean downloadChanged = false;

    /**
     * A finished, non-canceled download marks the presenter's current file as local and swaps
     * download for share. That is the same button state showFile picks for a file that exists on
     * both sides.
     */
    private DownloadTaskDialog.Listener downloadListener = new DownloadTaskDialog.Listener() {
        @Override
        public void onDownloadStateChanged(boolean canceled) {
            if (!canceled) {
                mPresenter.getCurrentFile().setExistsInLocal(true);
                downloadChanged = true;
                downloadButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        private void confirmDelete() {
            mPresenter.deletePhoto(PhotoBrowseActivity.this);
        }

        @Override
        protected void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.photo_browse_back:
                    finishWithResult(false, 0);
                    break;
                case R.id.photo_browse_delete:
                    // The confirm action is bound to confirmDelete when the dialog is first built.
                    // The presenter then reports the outcome through onFileDeleted.
                    if (deleteDialog == null) {
                        deleteDialog = new ConfirmDialog(PhotoBrowseActivity.this);
                        deleteDialog.setTitle(R.string.video_playback_tip_delete);
                        deleteDialog.setListener(this::confirmDelete);
                    }
                    deleteDialog.show();
                    break;
                case R.id.photo_browse_download:
                    // The dialog is built before the file check, so a null current file or a null
                    // task returns with the dialog created but not shown.
                    if (downloadDialog == null) {
                        downloadDialog = new DownloadTaskDialog(PhotoBrowseActivity.this);
                        downloadDialog.setCancelable(false);
                        downloadDialog.setListener(downloadListener);
                    }
                    FileDetail detail = mPresenter.getCurrentFile();
                    if (detail == null) {
                        return;
                    }
                    // A time suffix goes before every dot of the name. With a time of 42 ms, a.jpg
                    // becomes a_tmp_42.jpg and a.b.jpg becomes a_tmp_42.b_tmp_42.jpg. A name with
                    // no dot gets no suffix.
                    Task task = XDownload.getInstance().buildTask(detail.getName(), detail.getUrl(),
                            DownloadPaths.photoDownloadDir +
                                    File.separator +
                                    detail.getName().replace(".", "_tmp_" + System.currentTimeMillis() + "."),
                            null);
                    if (task == null) {
                        return;
                    }
                    List<DownloadTask> tasks = new ArrayList<>();
                    // The dialog takes a list even for a single photo, with the file size carried
                    // alongside the task.
                    tasks.add(new DownloadTask(task, detail.getSize()));
                    downloadDialog.setTasks(tasks);
                    downloadDialog.show();
                    break;
                case R.id.photo_browse_refresh:
                    // Reloads the last shown file; the loading indicator stays up until a Glide
                    // callback hides it.
                    ViewStateManager.getInstance().showLoading();
                    loadImage(fileDetail);
                    break;
                case R.id.photo_browse_share:
                    mPresenter.share(PhotoBrowseActivity.this, "");
                    break;
            }
        }
    };

    private SwipeGestureListener touchListener = new SwipeGestureListener(getBaseContext()) {
        @Override
        public boolean onSwipeNext() {
            // Unless the zoomed image still pans that way, the presenter moves to the next file;
            // the toast shows when there is none. The swipe is passed to super either way.
            if (!displayImage.atRightEdge && !mPresenter.showNext())
                ToastUtils.show(getString(R.string.photo_browse_no_more_data));

            return super.onSwipeNext();
        }

        @Override
        public boolean onSwipePrevious() {
            // Mirrors onSwipeNext. If the zoomed image can still pan left, the file does not
            // change; otherwise the presenter steps back, and the toast shows when there is no
            // earlier file.
            if (!displayImage.atLeftEdge && !mPresenter.showPrevious())
                ToastUtils.show(getString(R.string.photo_browse_no_more_data));

            return super.onSwipePrevious();
        }
    };

    /**
     * With no intent the presenter receives no files. A missing current_position starts at index
     * 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            List<FileDetail> fileList = (List<FileDetail>) intent.getSerializableExtra("file_list");
            int currentPosition = intent.getIntExtra("current_position", 0);
            mPresenter.loadFiles(currentPosition, fileList);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        ImageView backButton = findViewById(R.id.photo_browse_back);
        nameView = findViewById(R.id.photo_browse_name);
        downloadButton = findViewById(R.id.photo_browse_download);
        shareButton = findViewById(R.id.photo_browse_share);
        ImageView deleteButton = findViewById(R.id.photo_browse_delete);
        refreshView = findViewById(R.id.photo_browse_refresh);
        displayImage = findViewById(R.id.photo_browse_display);

        backButton.setOnClickListener(clickListener);

        downloadButton.setOnClickListener(clickListener);

        shareButton.setOnClickListener(clickListener);

        deleteButton.setOnClickListener(clickListener);

        refreshView.setOnClickListener(clickListener);

        displayImage.setOnTouchListener(touchListener);
    }

    /**
     * The result code is always RESULT_OK, so callers tell outcomes apart by the extras. Exits
     * that delete nothing pass position 0.
     */
    private void finishWithResult(boolean delete, int position) {
        Intent result = new Intent();
        result.putExtra("download_event", downloadChanged);
        result.putExtra("delete_event", delete);
        result.putExtra("event_position", position);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * An empty URL loads nothing. The loading indicator shown by showFile is then not hidden
     * here.
     */
    private void loadImage(FileDetail detail) {
        if (!TextUtils.isEmpty(detail.getUrl())) {
            Glide.with(this)
                    .load(detail.getUrl())
                    .apply(ImageOptions.DEFAULT_OPTIONS)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            ViewStateManager.getInstance().showLoading();
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Zoom is reset before the new drawable is set, so a photo reached by
                            // swipe does not open at the previous photo's zoom.
                            displayImage.resetZoom();
                            displayImage.setImageDrawable(resource);
                            refreshView.setVisibility(View.GONE);
                            ViewStateManager.getInstance().hideLoading();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A retry is offered only for files that exist on the device; any
                            // other failure just shows the placeholder.
                            if (detail.isExistsInDevice())
                                refreshView.setVisibility(View.VISIBLE);
                            displayImage.setImageResource(R.mipmap.img_file_list_placeholder);
                            ViewStateManager.getInstance().hideLoading();
                        }
                    });
        }
    }

    @Override
    protected void onWifiConnectionChanged(boolean connected) {
        super.onWifiConnectionChanged(connected);
        if (!connected) {
            FileDetail detail = mPresenter.getCurrentFile();
            // 如果当前图片文件存在于设备端，并且处于与设备无法连接的情况，则关闭页面
            if (detail != null && detail.isExistsInDevice()) {
                finishWithResult(false, 0);
            }
        }
    }

    @Override
    @NonNull
    protected PhotoBrowsePresenter createPresenter() {
        return new PhotoBrowsePresenter(this);
    }

    @Override
    public void showFile(FileDetail fileDetail) {
        this.fileDetail = fileDetail;
        ViewStateManager.getInstance().showLoading();
        nameView.setText(fileDetail.getName());
        // When the file exists neither on the device nor locally, no branch runs and both buttons
        // keep the visibility they had for the previous file.
        if (fileDetail.isExistsInDevice() && !fileDetail.isExistsInLocal()) {
            // 设备端存在，本地不存在
            downloadButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
        } else if (fileDetail.isExistsInDevice() && fileDetail.isExistsInLocal()) {
            // 设备端存在，本地也存在
            downloadButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
        } else if (!fileDetail.isExistsInDevice() && fileDetail.isExistsInLocal()) {
            // 设备端不存在，本地存在，分享
            downloadButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
        }
        loadImage(fileDetail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The local copy is deleted only for REQUEST_DELETE with RESULT_OK.
        if (requestCode == FileOpener.REQUEST_DELETE && resultCode == RESULT_OK) {
            // The deleted path comes from the presenter's current file, and the exit reports that
            // file's index as the deleted position.
            FileUtils.deleteFile(this, new File(mPresenter.getCurrentFile().getLocalPath()));
            ToastUtils.show(getString(R.string.delete_completed));
            finishWithResult(true, mPresenter.getCurrentIndex());
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press always finishes through finishWithResult.
        finishWithResult(false, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the extras reach the presenter, so the fields that showFile
        // writes to are set if loading leads straight to showFile.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);
        bindViews();
        readIntentExtras();
    }

    /**
     * Receives the outcome of deletePhoto. On success the screen closes and reports the deleted
     * position; on failure it stays open with a toast.
     */
    @Override
    public void onFileDeleted(int position, boolean result) {
        this.position = position;
        if (result) {
            ToastUtils.show(getString(R.string.delete_completed));
            finishWithResult(true, position);
        } else {
            ToastUtils.show(getString(R.string.delete_failed));
        }
    }
}
