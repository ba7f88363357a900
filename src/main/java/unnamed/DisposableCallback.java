/*
 * Subclasses override only the callbacks they need; attachTo ties the observer to a
 * CompositeDisposable.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * A disposable observer whose callbacks do nothing until overridden.
 */
public class DisposableCallback<T> extends DisposableObserver<T> {

    /**
     * Once added, disposing or clearing that composite disposes this observer too; returning this
     * lets it chain after subscribeWith.
     */
    public DisposableCallback<T> attachTo(CompositeDisposable disposables) {
        disposables.add(this);
        return this;
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
