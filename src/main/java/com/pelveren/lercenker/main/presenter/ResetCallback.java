/*
 * Handles the device reset reply. Failure shows the failure toast. Success shows the success
 * toast, rereads the Wi-Fi passphrase from the device, and tells the view the reset happened.
 */
package com.pelveren.lercenker.main.presenter;

class ResetCallback extends MenuPresenter.SettingCallback<Boolean> {
  MenuPresenter presenter;
  ResetCallback(MenuPresenter presenter, boolean showLoading) {
    presenter.super(showLoading);
    this.presenter = presenter;
  }

  @Override
  protected void onFailure(Throwable e) {
    super.onFailure(e);
  }

  @Override
  protected void onSuccess(Boolean aBoolean) {
    super.onSuccess(aBoolean);
      presenter.getWiFiPassphrase();
      presenter.getView().onSystemReset();
  }
}
