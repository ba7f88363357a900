/*
 * Last link in the device file-load chain; it receives the device's answer to the disk switch that
 * DiskChangeCallback asked for. It reaches the request's context, paths, media type and presenter
 * through that DiskChangeCallback and its CardStateCallback.
 */
package com.pelveren.lercenker.main.presenter;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.FileMessage;

import unnamed.ApiCallbackObserver;
import unnamed.FileEventBus;
import unnamed.FileUtils;
import unnamed.ToastUtils;
import unnamed.ViewStateManager;

class SetDiskChangeCallback extends ApiCallbackObserver<Boolean> {

    final String diskId;
    final DiskChangeCallback diskChangeCallback;

    SetDiskChangeCallback(DiskChangeCallback diskChangeCallback, boolean showDialog, String diskId) {
        super(showDialog);
        this.diskChangeCallback = diskChangeCallback;
        this.diskId = diskId;
    }

    @Override
    protected void onFailure(Throwable e) {
        // On failure the files are not loaded; an error toast is shown and the loading view is
        // hidden.
        CardStateCallback cardStateCallback = diskChangeCallback.cardStateCallback;
        ToastUtils.show(cardStateCallback.context.getString(R.string.file_list_get_device_files_error));
        ViewStateManager.getInstance().hideLoading();
    }

    @Override
    protected void onSuccess(Boolean result) {
        CardStateCallback cardStateCallback;
        // Only a true answer records the disk and posts DISKCHANGESUCCESSED, so file-message
        // observers learn of the new disk.
        if (result) {
            FileUtils.currentDisk = Integer.parseInt(diskId);
            cardStateCallback =  diskChangeCallback.cardStateCallback;
            FileMessage message = new FileMessage(cardStateCallback.mediaType, cardStateCallback.dataSource, FileMessage.Type.DISKCHANGESUCCESSED);
            FileEventBus.getInstance().post(message);
        }
        // Files are loaded whether the device answered true or false.
        cardStateCallback = diskChangeCallback.cardStateCallback;
        cardStateCallback.presenter.loadDeviceFiles(cardStateCallback.context, cardStateCallback.paths, cardStateCallback.mediaType);
    }
}
