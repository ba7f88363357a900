/*
 * Second link in the device file-load chain, run after the work mode is set. It picks a disk when
 * none is recorded yet, then loads the files either directly or through SetDiskChangeCallback.
 */
package com.pelveren.lercenker.main.presenter;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;

import unnamed.ApiCallbackObserver;
import unnamed.FileUtils;
import unnamed.ToastUtils;
import unnamed.ViewStateManager;

class DiskChangeCallback extends ApiCallbackObserver<Boolean> {

    final CardStateCallback cardStateCallback;
    final Integer state;

    DiskChangeCallback(CardStateCallback cardStateCallback, boolean showDialog, Integer state) {
        super(showDialog);
        this.cardStateCallback = cardStateCallback;
        this.state = state;
    }

    @Override
    protected void onFailure(Throwable e) {
        ToastUtils.show(cardStateCallback.context.getString(R.string.file_list_get_device_files_error));
        ViewStateManager.getInstance().hideLoading();
    }

    @Override
    protected void onSuccess(Boolean result) {
        // A negative FileUtils.currentDisk means no disk is recorded; once one is recorded this
        // branch is skipped and the list loads at once.
        if (UnifiedLink.getInstance().hasDiskChangeFunction() && FileUtils.currentDisk < 0) {
            // The disk is "1" when the card state was 0 and "0" otherwise; for example, a
            // dual-memory device whose card state is 1 asks for disk "0".
            String disk = state.intValue() == 0 ? String.valueOf(1) : String.valueOf(0);
            SetDiskChangeCallback callback = new SetDiskChangeCallback(this, false, disk);
            UnifiedLink.getInstance().proxy().setDiskChange(disk, callback.attachTo(cardStateCallback.presenter.getDisposables()));
        } else {
            if (cardStateCallback.hasDualMemory && FileUtils.currentDisk < 0) {
                // Without disk switching, a dual-memory device is still marked as disk 0, so later
                // checks find a disk recorded.
                FileUtils.currentDisk = 0;
            }
            cardStateCallback.presenter.loadDeviceFiles(cardStateCallback.context, cardStateCallback.paths, cardStateCallback.mediaType);
        }
    }
}
