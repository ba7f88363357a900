/*
 * First link in the device file-load chain started by FileManagerPresenter. It receives the
 * external card state, sets the device work mode, and hands off to DiskChangeCallback, which may
 * go on to SetDiskChangeCallback before the files are loaded. Its fields carry the request's
 * context, media type, data source and directory paths along the chain, and the later callbacks
 * read them back through this object.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;

import unnamed.ApiCallbackObserver;
import unnamed.ToastUtils;
import unnamed.ViewStateManager;
import unnamed.WorkModes;

class CardStateCallback extends ApiCallbackObserver<Integer> {

    final boolean hasDualMemory;
    final int mediaType;
    final int dataSource;
    final Context context;
    final FileManagerPresenter presenter;
    final String[] paths;

    CardStateCallback(FileManagerPresenter presenter, boolean showDialog,
                      boolean hasDualMemory, int mediaType, int dataSource, Context context, String[] paths) {
        super(showDialog);
        this.presenter = presenter;
        this.hasDualMemory = hasDualMemory;
        this.mediaType = mediaType;
        this.dataSource = dataSource;
        this.context = context;
        this.paths = paths;
    }

    @Override
    protected void onFailure(Throwable e) {
        ViewStateManager.getInstance().hideLoading();
    }

    @Override
    protected void onSuccess(Integer cardState) {
        // 双i，有tf卡也有内置卡
        if (cardState.intValue() == 0 || hasDualMemory) {
            // When the current mode is a child, its parent's mode is sent in its place.
            UnifiedLink.getInstance().proxy()
                    .setWorkMode(String.valueOf(WorkModes.current.isChild() ? WorkModes.current.getParent() : WorkModes.current.getMode()),
                            new DiskChangeCallback(this, false, cardState)
                                    .attachTo(presenter.getDisposables()));
        } else if (1 == cardState.intValue()) {
            // Each branch that ends the chain here hides the loading view itself; the work-mode
            // branch leaves it shown.
            ViewStateManager.getInstance().hideLoading();
            // tip no sdcard
            ToastUtils.show(context.getString(R.string.tip_tf_card_none));
        } else {
            ViewStateManager.getInstance().hideLoading();
            // tip error sdcard
            ToastUtils.show(context.getString(R.string.tip_tf_card_error));
        }
    }
}
