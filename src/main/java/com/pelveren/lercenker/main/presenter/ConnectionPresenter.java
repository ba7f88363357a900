/*
 * Connects to the device through UnifiedLink and reports the outcome to the view: an error on
 * failure, and on completion either the file-copy dialog or the preview screen. retryConnection
 * simply runs connectDevice again, so each retry shows the connecting tip before it reconnects.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.base.DisposablePresenter;

import unnamed.ConnectionContract;
import unnamed.ConnectionHelper;
import unnamed.DisposableCallback;

public class ConnectionPresenter extends DisposablePresenter<ConnectionContract.View> implements ConnectionContract.Presenter {

    public ConnectionPresenter(ConnectionContract.View view) {
        super(view);
    }

    public void connectDevice(Context activity) {
        ConnectionHelper.showConnectingTip(activity, 1);
        connect(activity);
    }

    public void retryConnection(Context activity) {
        connectDevice(activity);
    }

    @Override
    public void connect(Context activity) {
        // The callback is attached to the presenter's disposables, as every request in these
        // presenters is.
        UnifiedLink.getInstance().connect(activity, new DisposableCallback<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
            }

            @Override
            public void onError(Throwable e) {
                Logger.t("DashViewer").error(e,"connection catch an exception");
                getView().showConnectError(e);
            }

            @Override
            public void onComplete() {
                // A device still copying files gets showFileCopyDialog instead of openPreviewActivity.
                boolean isCopying = UnifiedLink.getInstance().isFileCopying();
                if (isCopying) {
                    getView().showFileCopyDialog();
                } else {
                    getView().openPreviewActivity();
                }
            }
        }.attachTo(getDisposables()));
    }
}
