/*
 * Gives MVP fragments a presenter tied to their lifecycle: subclasses build it in createPresenter,
 * and the fragment registers it as a lifecycle observer before calling the superclass onCreate.
 */
package com.pelveren.lercenker.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.android.common.mvp.AbsPresenter;

/**
 * Base for MVP fragments: the presenter is created in onCreate, before the view, and observes the
 * fragment's lifecycle.
 */
public abstract class BaseMVPFragment<V, P extends AbsPresenter<V>> extends Fragment {

    protected P mPresenter;

    @NonNull
    protected abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mPresenter = createPresenter();
        // Registered before super.onCreate, so the presenter is already observing when the
        // fragment's create event is dispatched.
        getLifecycle().addObserver(mPresenter);
        super.onCreate(savedInstanceState);
    }
}
