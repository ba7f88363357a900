/*
 * Shows the files of one data source and file type in a two-column grid, and keeps that list in
 * step with the rest of the screen through FileEventBus messages. newInstance stores the pair in
 * the arguments and onCreate reads it back. Incoming messages with another pair are ignored, and
 * every message posted back carries this pair. Loading goes through the presenter, which hands the
 * result to showFiles. Local sources load on each onStart, while the device source loads in
 * onCreateView and again on each later resume. Tapping an item opens a photo browser or video
 * player, and their results change the adapter in place.
 */
package com.pelveren.lercenker.main.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.FileListAdapter;
import com.pelveren.lercenker.base.BaseMVPFragment;
import com.pelveren.lercenker.common.entity.BrowseOutput;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DisplayType;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.FileType;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.common.entity.FileMessage;
import com.pelveren.lercenker.common.entity.PhotoBrowseInput;
import com.pelveren.lercenker.common.entity.VideoPlaybackInput;
import com.pelveren.lercenker.common.view.CustomRecyclerView;
import com.pelveren.lercenker.main.contract.PhotoBrowseResultContract;
import com.pelveren.lercenker.main.contract.VideoPlaybackResultContract;
import com.pelveren.lercenker.main.presenter.FileManagerPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadPaths;
import unnamed.FileEventBus;
import unnamed.FileListContract;
import unnamed.FileUtils;

public class FileManagerFragment extends BaseMVPFragment<FileListContract.View, FileManagerPresenter>
        implements FileListContract.View, SwipeRefreshLayout.OnRefreshListener,
        FileListAdapter.FileItemClickListener, FileListAdapter.SelectionChangeListener {
    /**
     * Argument keys written by newInstance and read back in onCreate; the two must match.
     */
    private static final String DATA_SOURCE_KEY = "data_source";
    private static final String FILE_TYPE_KEY = "file_type";

    /**
     * Without arguments both fields stay 0, and that value is compared against the DataSource and
     * FileType constants as it is.
     */
    private int dataSource;
    private int fileType;
    /**
     * Marks that the first resume has passed, so onResume does not repeat the load that
     * onCreateView already made for the device source.
     */
    private boolean hasResumed = false;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private CustomRecyclerView recyclerView;
    private FileListAdapter adapter;
    private ActivityResultLauncher<PhotoBrowseInput> photoBrowseLauncher;
    private ActivityResultLauncher<VideoPlaybackInput> videoPlaybackLauncher;

    @NonNull
    @Override
    protected FileManagerPresenter createPresenter() {
        return new FileManagerPresenter(this);
    }

    @Override
    public void showFiles(List<FileBusinessEntity> fileList) {
        // A null list leaves the current contents on screen, while an empty list clears them.
        if (null == fileList) {
            return;
        }
        adapter.setData(fileList);
        // The listeners are set on each delivery, after the data, so clicks and selection changes
        // on the new items call back into this fragment.
        adapter.setItemClickListener(this);
        adapter.setSelectionListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileMessage(FileMessage message) {
        // Messages for another source or file type belong to a sibling list and are dropped here.
        if (this.dataSource != message.getDataSource() || this.fileType != message.getFileType()) {
            return;
        }
        switch (message.getMessageType()) {
            case 3:
                FileMessage fileMessage;
                // Example: with an adapter count of exactly 1, select mode is forced off,
                // pull-to-refresh stays on and the type 9 reply carries true whatever was asked.
                // With any other count, select mode follows the message value, refresh is disabled
                // while selecting, and the reply carries false.
                if (adapter.getItemCount() != 1) {
                    fileMessage = new FileMessage(this.fileType, this.dataSource, 9, false);
                    refreshLayout.setEnabled(!message.isValue());
                    adapter.setSelectMode(message.isValue());
                } else {
                    fileMessage = new FileMessage(this.fileType, this.dataSource, 9, true);
                    refreshLayout.setEnabled(true);
                    adapter.setSelectMode(false);
                }
                FileEventBus.getInstance().post(fileMessage);
                break;
            case 4:
                adapter.setAllSelected(message.isValue());
                break;
            case 7:
                // The type 8 reply is posted after the adapter has removed the items. When the
                // message value is false, the list is also reloaded from scratch.
                adapter.deleteItems(message.isValue());
                FileMessage untilMessage = new FileMessage(this.fileType, this.dataSource, 8);
                FileEventBus.getInstance().post(untilMessage);
                if (!message.isValue()) {
                    resetFileList(message);
                }
                break;
            case 1:
            case 2:
            case 11:
                // Types 1, 2 and 11 get the same answer: a type 6 message with the items currently
                // selected.
                FileMessage queryMessage = new FileMessage(this.fileType, this.dataSource, 6, adapter.getSelectedItems());
                FileEventBus.getInstance().post(queryMessage);
                break;
            case 12:
            case 13:
                resetFileList(message);
                break;
            case 14:
                // Resets the shared FileUtils.currentDisk to -1, so the reload picks the disk again.
                FileUtils.currentDisk = -1;
                resetFileList(message);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the shared file cache before reloading, so loadFiles reads fresh data. The list is
     * emptied first, so the old items vanish until the presenter delivers new ones through
     * showFiles.
     */
    private void resetFileList(FileMessage message) {
        FileUtils.clearFileCache();
        adapter.setData(new ArrayList<>());
        adapter.notifyDataSetChanged();
        loadFiles();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataSource = getArguments().getInt(DATA_SOURCE_KEY);
            fileType = getArguments().getInt(FILE_TYPE_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file_manager, container, false);
        initRecyclerView();
        initAdapter();
        registerResultLaunchers();
        // Only the device source loads here; local sources load in onStart, which follows.
        if (dataSource == DataSource.DEVICE) {
            loadFiles();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Hides the spinner at once instead of waiting for the load. Only the device source drops
        // the cache; local sources reload straight away.
        refreshLayout.setRefreshing(false);
        if (dataSource == DataSource.DEVICE) {
            FileUtils.clearFileCache();
        }
        loadFiles();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the first resume after creation sets hasResumed without loading, because
        // onCreateView has just loaded. Returning later from the player resumes with hasResumed
        // true and reloads the device list.
        if (hasResumed && dataSource == DataSource.DEVICE) {
            loadFiles();
        }
        hasResumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopObservingFileMessages in onStop, so messages arrive only while the
        // fragment is started.
        mPresenter.observeFileMessages(this);
        // Local lists reload on every start, the first included.
        if (dataSource == DataSource.LOCAL_NORMAL || dataSource == DataSource.LOCAL_PROCESSED) {
            loadFiles();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.stopObservingFileMessages(this);
    }

    @Override
    public void onSelectionChanged(boolean canSelected) {
        // Reports, through a type 5 message tagged with this pair, whether items can be selected.
        FileMessage fileMessage = new FileMessage(this.fileType, this.dataSource, 5, canSelected);
        FileEventBus.getInstance().post(fileMessage);
    }

    @Override
    public void onItemClick(int pos, FileBusinessEntity item) {
        // A photo opens the browser over the whole list, and the three video kinds open playback
        // for the single tapped item. Other types do nothing.
        switch (item.getFileType()) {
            case FileType.PHOTO:
                openPhotoBrowser(pos);
                break;
            case FileType.VIDEO:
            case FileType.EVIDEO:
            case FileType.CUT:
                openVideoPlayback(pos, item);
                break;
            default:
                break;
        }
    }

    private void loadFiles() {
        // Local sources are loaded by file type alone, while the device source also needs a
        // context and the source value. Any other source value loads nothing.
        if (dataSource == DataSource.LOCAL_NORMAL || dataSource == DataSource.LOCAL_PROCESSED) {
            mPresenter.loadFileList(fileType);
        } else if (dataSource == DataSource.DEVICE) {
            mPresenter.loadFileListWithContext(getContext(), dataSource, fileType);
        }
    }

    private void initAdapter() {
        adapter = new FileListAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    private void initRecyclerView() {
        refreshLayout = rootView.findViewById(R.id.swiper_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recycler_file_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Data items fill one of the two columns, while any other view type, or a position
                // past the adapter count, spans both. Example: a non-data row at position 0 gets
                // 2, and a data item at position 1 gets 1.
                if (position >= adapter.getItemCount() || adapter.getItemViewType(position) != FileListAdapter.TYPE_DATA) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void registerResultLaunchers() {
        // The launchers are registered while the view is made, before the fragment starts, so they
        // exist before a click calls launch.
        photoBrowseLauncher = registerForActivityResult(
                new PhotoBrowseResultContract(),
                result -> onPhotoBrowseResult(result));
        videoPlaybackLauncher = registerForActivityResult(
                new VideoPlaybackResultContract(),
                result -> onVideoPlaybackResult(result));
    }

    private void onPhotoBrowseResult(final BrowseOutput output) {
        if (output == null) return;
        // A delete removes the entry at the returned position, and a download redraws the whole
        // list.
        if (output.isDeleteEvent()) {
            adapter.deleteItem(output.getPosition());
        } else if (output.isDownloadEvent()) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onVideoPlaybackResult(final BrowseOutput output) {
        if (output == null) return;
        if (output.isDeleteEvent()) {
            adapter.deleteItem(output.getPosition());
        } else if (output.isDownloadEvent()) {
            // Unlike the photo result, a download here redraws only the returned position.
            adapter.notifyItemChanged(output.getPosition());
        }
    }

    private FileDetail toFileDetail(FileBusinessEntity businessEntity) {
        String fPath = null;
        String path;
        String url;
        boolean isNetData = false;
        boolean isVideo = false;
        boolean isExists = false;

        // Device files carry both a local path and a remote address. The local copy wins when it
        // already exists in the download directory.
        if (businessEntity.getDataSource() == DataSource.DEVICE) {
            isNetData = true;
            // 用于删除等操作的本地路径 & 用于播放视频等操作的网络地址

            fPath = businessEntity.getFPath();
            String downloadPath = null;
            // Types 0, 2 and 3 share the video directory (where downloads of them go), and only
            // type 2 sets isVideo. An unknown type leaves downloadPath null, so path is null and
            // url stays remote.
            switch (businessEntity.getFileType()) {
                case FileType.VIDEO:
                    downloadPath = DownloadPaths.videoDownloadDir + File.separator + businessEntity.getName();
                    break;
                case FileType.PHOTO:
                    downloadPath = DownloadPaths.photoDownloadDir + File.separator + businessEntity.getName();
                    break;
                case FileType.EVIDEO:
                    downloadPath = DownloadPaths.videoDownloadDir + File.separator + businessEntity.getName();
                    isVideo = true;
                    break;
                case FileType.CUT:
                    downloadPath = DownloadPaths.videoDownloadDir + File.separator + businessEntity.getName();
                    break;
                default:
                    break;
            }

            // 若指定下载路径下存在该文件, 则 path和url 均替换为该路径
            File file = TextUtils.isEmpty(downloadPath) ? null : new File(downloadPath);
            if (file != null && file.exists()) {
                path = file.getPath();
                url = path;
                isExists = true;
            } else {
                path = downloadPath;
                url = businessEntity.getUrl();
            }
        } else {
            // Local entries already live on the device, so the url serves as both path and url,
            // isExists is true and fPath stays null.
            path = businessEntity.getUrl();
            url = path;
            isExists = true;
        }

        return new FileDetail(
                businessEntity.getName(),
                isNetData,
                fPath,
                isExists,
                path,
                url,
                isVideo,
                businessEntity.getSize(),
                businessEntity.getDataSource());
    }

    private void openPhotoBrowser(int position) {
        if (adapter.getDataList().isEmpty()) {
            return;
        }
        List<FileDetail> fileDetailList = new ArrayList<>();
        for (FileBusinessEntity item : adapter.getDataList()) {
            // Entries that are not data get a null slot, so list indexes match adapter positions
            // and position still points at the tapped item.
            if (item.getDisplayType() != DisplayType.DATA) {
                fileDetailList.add(null);
                continue;
            }
            fileDetailList.add(toFileDetail(item));
        }
        photoBrowseLauncher.launch(new PhotoBrowseInput(position, fileDetailList));
    }

    private void openVideoPlayback(int position, FileBusinessEntity businessEntity) {
        videoPlaybackLauncher.launch(new VideoPlaybackInput(position, toFileDetail(businessEntity)));
    }

    /**
     * Stores the pair in the arguments, which the system keeps when it creates the fragment again;
     * onCreate reads them back.
     */
    static FileManagerFragment newInstance(int dataSource, int fileType) {
        FileManagerFragment f = new FileManagerFragment();
        Bundle b = new Bundle();
        b.putInt(DATA_SOURCE_KEY, dataSource);
        b.putInt(FILE_TYPE_KEY, fileType);
        f.setArguments(b);
        return f;
    }
}
