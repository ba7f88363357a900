package com.pelveren.android.common.mvp;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Replacement for the maker's MVP library: a presenter holds its view and follows the lifecycle of
 * the screen that observes it.
 */
public abstract class AbsPresenter<V> implements DefaultLifecycleObserver {

    private V view;

    public AbsPresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        view = null;
    }
}
