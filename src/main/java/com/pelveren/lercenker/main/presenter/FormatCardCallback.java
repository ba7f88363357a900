/*
 * Reports the outcome of formatting storage index "0", which MenuPresenter sends without a card
 * check. Success shows the success toast and reloads the storage figures. Failure shows the
 * failure toast and hides loading.
 */
package com.pelveren.lercenker.main.presenter;

import unnamed.ViewStateManager;

/**
 * 内置存储格式化回调
 */

class FormatCardCallback extends MenuPresenter.SettingCallback<Boolean> {
  MenuPresenter presenter;

  FormatCardCallback(MenuPresenter presenter, boolean showLoading) {
    presenter.super(showLoading);
    this.presenter = presenter;
  }

  @Override
  protected void onSuccess(Boolean aBoolean) {
    super.onSuccess(aBoolean);
    presenter.getStorageSpaces();
  }

  @Override
  protected void onFailure(Throwable e) {
    super.onFailure(e);
    ViewStateManager.getInstance().hideLoading();
  }
}
