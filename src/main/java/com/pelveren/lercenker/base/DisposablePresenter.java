/*
 * Presenter base that collects RxJava subscriptions in one CompositeDisposable tied to the
 * lifecycle: onStop clears them, and onDestroy disposes the container for good.
 */
package com.pelveren.lercenker.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.common.mvp.AbsPresenter;

import io.reactivex.disposables.CompositeDisposable;

public abstract class DisposablePresenter<V> extends AbsPresenter<V> {

    private CompositeDisposable disposables = new CompositeDisposable();

    public DisposablePresenter(V view) {
        super(view);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }

    /**
     * clear() disposes the current subscriptions but keeps the container usable, so subclasses can
     * add new ones after a restart.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Returns null after onDestroy, since the container is dropped there.
     */
    public final CompositeDisposable getDisposables() {
        return disposables;
    }
}
