/*
 * Reports the outcome of formatting a non-zero storage index once ExternalCardCallback has found a
 * card. Success shows the shared toast and reloads the storage figures through the same presenter.
 * Failure shows the failure toast and hides loading.
 */
package com.pelveren.lercenker.main.presenter;

import unnamed.ViewStateManager;

/**
 * 外置存储格式化回调
 */

class ExternalFormatCallback extends MenuPresenter.SettingCallback<Boolean> {
  ExternalCardCallback externalCardCallback;

  ExternalFormatCallback(ExternalCardCallback externalCardCallback, boolean showLoading) {
    externalCardCallback.presenter.super(showLoading);
    this.externalCardCallback = externalCardCallback;
  }
@Override
  protected void onSuccess(Boolean aBoolean) {
    super.onSuccess(aBoolean);
    externalCardCallback.presenter.getStorageSpaces();
  }

  @Override
  protected void onFailure(Throwable e) {
    super.onFailure(e);
    ViewStateManager.getInstance().hideLoading();
  }
}
