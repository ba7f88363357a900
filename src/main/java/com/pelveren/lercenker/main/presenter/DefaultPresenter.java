/*
 * Presenter for DefaultContract with no logic of its own beyond what DisposablePresenter provides.
 */
package com.pelveren.lercenker.main.presenter;

import com.pelveren.lercenker.base.DisposablePresenter;

import unnamed.DefaultContract;

public class DefaultPresenter extends DisposablePresenter<DefaultContract.View> implements DefaultContract.Presenter {

    public DefaultPresenter(DefaultContract.View view) {
        super(view);
    }

}
