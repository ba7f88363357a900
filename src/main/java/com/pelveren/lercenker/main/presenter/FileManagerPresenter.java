/*
 * Loads file lists for the list view from three places: the in-memory cache in FileUtils, the
 * device through the card-state and disk-change callbacks, or local download folders. Device
 * results are cached unfiltered, and every path filters by media type before it calls showFiles.
 * It also relays FileEventBus file messages to the view.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileMessage;

import java.util.List;

import unnamed.ApiCallbackObserver;
import unnamed.DownloadFileManager;
import unnamed.DownloadPaths;
import unnamed.FileEventBus;
import unnamed.FileListContract;
import unnamed.FileUtils;
import unnamed.ToastUtils;

public class FileManagerPresenter extends DisposablePresenter<FileListContract.View> implements FileListContract.Presenter {

    public FileManagerPresenter(FileListContract.View view) {
        super(view);
    }


    @Override
    public void loadFileListWithContext(Context context, int dataSource, int mediaType) {
        // An empty directory array is passed unchanged to the device listing request.
        loadFiles(context, new String[0], mediaType, dataSource);
    }

    private void loadFiles(Context context, String[] dirs, int mediaType, int dataSource) {

        List<FileBusinessEntity> cacheFiles = FileUtils.getCachedList();

        // A non-null cache, even an empty one, is served without contacting the device; only a
        // null cache starts the card-state chain.
        if (cacheFiles != null) {
            List<FileBusinessEntity> filterFiles = DownloadFileManager.getInstance().filterByType(mediaType, cacheFiles);
            getView().showFiles(filterFiles);
        } else {
            boolean hasDualMemory = UnifiedLink.getInstance().hasDualMemoryFunction();
            // The chain runs through CardStateCallback, DiskChangeCallback and
            // SetDiskChangeCallback and ends by calling loadDeviceFiles; dataSource is carried
            // only for the disk-change message.
            UnifiedLink.getInstance().proxy().getExternalCardState(new CardStateCallback(this, false, hasDualMemory, mediaType,
                    dataSource, context, dirs).attachTo(getDisposables()));
        }
    }

    /**
     * Called by DiskChangeCallback and SetDiskChangeCallback at the end of the chain; being final,
     * it cannot be overridden.
     */
    final void loadDeviceFiles(Context context, String[] dirs, int mediaType) {
        UnifiedLink.getInstance().proxy().getFileListByDir(dirs, new ApiCallbackObserver<List<FileInfo>>(true) {
            @Override
            protected void onFailure(Throwable e) {
                ToastUtils.show(context.getString(R.string.file_list_get_device_files_error));
                Logger.t("DashViewer").debug("loadDeviceFile Error Code: %s", e.getMessage());
            }

            @Override
            protected void onSuccess(List<FileInfo> fileInfos) {
                List<FileBusinessEntity> businessEntityList = DownloadFileManager.getInstance().convertFileInfos(fileInfos);
                // The whole converted list is cached before filtering, so a later load for another
                // media type is served from the cache by loadFiles.
                FileUtils.cacheFiles(businessEntityList);

                List<FileBusinessEntity> filterFiles = DownloadFileManager.getInstance().filterByType(mediaType, businessEntityList);
                getView().showFiles(filterFiles);
            }
        }.attachTo(this.getDisposables()));
    }

    public void loadFileList(int mediaType) {
        // mediaType 1 reads the external download path; every other value, including 0, reads the
        // internal one.
        String path = mediaType == 1 ? DownloadPaths.EXTERNAL_PATH : DownloadPaths.INTERNAL_PATH;
        DownloadFileManager.getInstance().loadLocalFiles(path, new ApiCallbackObserver<List<FileBusinessEntity>>(true) {
            @Override
            protected void onFailure(Throwable e) {
            }

            @Override
            protected void onSuccess(List<FileBusinessEntity> localFiles) {
                List<FileBusinessEntity> filterFiles = DownloadFileManager.getInstance().filterByType(mediaType, localFiles);
                getView().showFiles(filterFiles);
            }
        }.attachTo(getDisposables()));
    }

    public void observeFileMessages(LifecycleOwner owner) {
        FileEventBus.getInstance().getFileMessages().observe(owner, new Observer<FileMessage>() {
            @Override
            public void onChanged(FileMessage message) {
                getView().onFileMessage(message);
            }
        });
    }

    public void stopObservingFileMessages(LifecycleOwner owner) {
        FileEventBus.getInstance().getFileMessages().removeObservers(owner);
    }


}
