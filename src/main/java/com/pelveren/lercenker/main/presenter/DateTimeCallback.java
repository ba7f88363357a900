/*
 * Reports the reply to a date-and-time request with the shared success or failure toast, adding no
 * handling of its own.
 */
package com.pelveren.lercenker.main.presenter;

class DateTimeCallback extends MenuPresenter.SettingCallback<Boolean> {

  DateTimeCallback(MenuPresenter presenter, boolean showLoading) {
    presenter.super(showLoading);
  }

  @Override
  protected void onFailure(Throwable e) {
    super.onFailure(e);
  }

  @Override
  protected void onSuccess(Boolean aBoolean) {
    super.onSuccess(aBoolean);
  }
}
