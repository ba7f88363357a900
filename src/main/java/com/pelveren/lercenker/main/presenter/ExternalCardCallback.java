/*
 * Handles the card-state reply that formatMemoryCard requests before formatting any storage index
 * other than "0". Any state other than 1 sends a format request for the stored index, and
 * ExternalFormatCallback handles that reply. State 1 shows a no-card toast and hides loading. A
 * failure shows the shared failure toast and hides loading.
 */
package com.pelveren.lercenker.main.presenter;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;

import unnamed.ViewStateManager;

/**
 * 是否有外置存储卡回调
 */

class ExternalCardCallback extends MenuPresenter.SettingCallback<Integer> {
  /**
   * Also read by ExternalFormatCallback, which uses it to bind its own callback and to refresh
   * storage figures.
   */
  MenuPresenter presenter;
  String index;

  /**
   * The storage index is kept for the format request that is made once a card is found.
   */
  ExternalCardCallback(MenuPresenter presenter, boolean showLoading, String index) {
    presenter.super(showLoading);
    this.index = index;
    this.presenter = presenter;
  }

  @Override
  protected void onFailure(Throwable e) {
    super.onFailure(e);
    ViewStateManager.getInstance().hideLoading();
  }

  @Override
  protected void onSuccess(Integer cardState) {
    if (cardState != 1) {// 1 无卡
      // 外置卡格式化
      UnifiedLink.getInstance().proxy().formatMemoryCard(index, new ExternalFormatCallback(this, false).attachTo(presenter.getDisposables()));
    } else {
      presenter.getView().showToast(R.string.tip_tf_card_none);
      ViewStateManager.getInstance().hideLoading();
    }
  }
}
