/*
 * Serves the file manager container: it lists the disks of the chosen data source, switches disks
 * on the device, deletes and downloads selected files, prepares copy lists, and relays file
 * messages from FileEventBus to the view. Device work goes through UnifiedLink's proxy, with
 * callbacks attached to the presenter's disposables, while local sources use FileUtils and
 * DownloadFileManager. Switching to disk 1 and copying both read the external card state first and
 * go on only when it is 0. FileUtils.currentDisk is shared with the file-list callbacks and is
 * updated here only after the device confirms a switch.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.entity.CopyFileInfo;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallbackObserver;
import unnamed.DisposableCallback;
import unnamed.DownloadFileManager;
import unnamed.FileEventBus;
import unnamed.FileManagerContract;
import unnamed.FileUtils;
import unnamed.ResultObserver;
import unnamed.ToastUtils;

public class FileManagerContainerPresenter extends DisposablePresenter<FileManagerContract.View> implements FileManagerContract.Presenter {

    public FileManagerContainerPresenter(FileManagerContract.View view) {
        super(view);
    }

    @Override
    public void switchDualMemory(Context context, String diskId) {
        // Only disk "1" needs the card check; any other id, such as "0", switches at once.
        if (diskId.equals(String.valueOf(1))) {
            UnifiedLink.getInstance().proxy()
                    .getExternalCardState(new DisposableCallback<Integer>() {
                        @Override
                        public void onNext(@NonNull Integer state) {
                            super.onNext(state);
                            // State 0 is the only value that goes on; 1 and 5 to 8 show a toast,
                            // and any other value, such as 2, ends silently with no onDiskChanged
                            // call.
                            switch (state) {
                                case 1:
                                    ToastUtils.show(context.getString(R.string.tip_tf_card_none));
                                    break;
                                case 0:
                                    changeDisk(context, diskId);
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    ToastUtils.show(context.getString(R.string.tip_tf_card_error));
                                    break;
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Errors go only to the base callback, so the view gets no
                            // onDiskChanged call.
                            super.onError(e);
                        }
                    }.attachTo(getDisposables()));
        } else {
            changeDisk(context, diskId);
        }
    }

    private void showDiskList(Map<Integer, String> diskList) {
        getView().showDisks(diskList);
    }

    private void changeDisk(Context context, String diskId) {
        UnifiedLink.getInstance().proxy().setDiskChange(diskId, new ApiCallbackObserver<Boolean>(true) {
            @Override
            protected void onFailure(Throwable e) {
                ToastUtils.show(context.getString(R.string.file_head_menu_disk_change_failed));
                getView().onDiskChanged(false);
            }

            @Override
            protected void onSuccess(Boolean result) {
                if (result) {
                    // diskId must be a decimal integer string, or parseInt throws
                    // NumberFormatException. A false answer from the device leaves both
                    // currentDisk and the view untouched.
                    FileUtils.currentDisk = Integer.parseInt(diskId);
                    getView().onDiskChanged(true);
                }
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
        // Call with the same owner that was passed to observeFileMessages.
        FileEventBus.getInstance().getFileMessages().removeObservers(owner);
    }

    @Override
    public void downloadFiles(List<FileBusinessEntity> files) {
        // This method only builds the tasks and hands them to the view; it starts no download
        // itself.
        List<DownloadTask> tasks = DownloadFileManager.getInstance().buildDownloadTasks(files);
        getView().showDownloadTasks(tasks);
    }

    @Override
    public void setDataSource(int dataSource) {
        // Local sources read their disk map from FileUtils at once, the device is asked for its
        // directory list, and any other data source shows nothing. A device failure leaves the
        // disk list unchanged and shows no message.
        if (dataSource == FileBusinessEntity.DataSource.LOCAL_NORMAL || dataSource == FileBusinessEntity.DataSource.LOCAL_PROCESSED) {
            showDiskList(FileUtils.getDiskMap(dataSource));
        } else if (dataSource == FileBusinessEntity.DataSource.DEVICE) {
            UnifiedLink.getInstance().proxy().getDirList(new ApiCallbackObserver<String[]>(true) {
                @Override
                protected void onFailure(Throwable e) {
                }

                @Override
                protected void onSuccess(String[] disks) {
                    Map<Integer, String> diskList = FileUtils.toDiskMap(disks);
                    showDiskList(diskList);
                }
            }.attachTo(getDisposables()));
        }
    }

    @Override
    public void deleteSelectedFiles(Context context, int opType, int dataSource, List<FileBusinessEntity> selectedFiles) {
        // The observer is built before the branch, but only the device path passes it on; for
        // local sources this method never triggers it.
        ResultObserver<Boolean> observer = new ResultObserver<Boolean>(true) {

            @Override
            protected void onFailure(Throwable e) {
                getView().onFilesDeleted(false);
            }

            @Override
            protected void onSuccess(Boolean result) {
                getView().onFilesDeleted(result);
            }
        }.attachTo(getDisposables());

        if (dataSource == FileBusinessEntity.DataSource.LOCAL_NORMAL || dataSource == FileBusinessEntity.DataSource.LOCAL_PROCESSED) {
            // Local sources are deleted through the activity, whose onActivityResult gets the
            // answer, and onFilesDeleted is not called.
            DownloadFileManager.getInstance().deleteFiles(context, opType, selectedFiles);
        } else if (dataSource == FileBusinessEntity.DataSource.DEVICE) {
            // Each selected entity adds its device path in list order, so an empty selection sends
            // an empty list to the device.
            List<String> paths = new ArrayList<>();
            for (FileBusinessEntity f : selectedFiles) {
                paths.add(f.getFPath());
            }
            UnifiedLink.getInstance()
                    .proxy()
                    .deleteFile(paths, observer);
        }
    }

    @Override
    public void copyFiles(Context context, List<FileBusinessEntity> files) {
        UnifiedLink.getInstance().proxy()
                .getExternalCardState(new DisposableCallback<Integer>() {
                    @Override
                    public void onNext(@NonNull Integer state) {
                        super.onNext(state);
                        // State 0 builds the copy list; 1, 2 and 5 to 8 each show their own toast,
                        // and any other value ends silently.
                        switch (state) {
                            case 0:
                                List<CopyFileInfo> copyFiles = new ArrayList<>();
                                for (FileBusinessEntity file : files) {
                                    CopyFileInfo cp = new CopyFileInfo(file.getName(),
                                            file.getFPath().replace("A:\\", "").replace("B:\\", "").replace("\\", "/"), 0);
                                    copyFiles.add(cp);
                                }

                                // The whole list goes to the view at once; nothing is copied in
                                // this method.
                                getView().showCopyFiles(copyFiles);
                                break;
                            case 1:
                                ToastUtils.show(context.getString(R.string.tip_tf_card_none));
                                break;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                ToastUtils.show(context.getString(R.string.tip_tf_card_error));
                                break;
                            case 2:
                                ToastUtils.show(context.getString(R.string.tip_tf_card_full));
                                break;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                    }
                }.attachTo(getDisposables()));
    }
}
