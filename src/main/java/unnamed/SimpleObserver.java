/*
 * Leaves onSubscribe empty, so subclasses only implement onNext, onError and onComplete; the
 * Disposable passed in is not kept.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer that ignores the subscription; the caller handles the values and the end.
 */
public abstract class SimpleObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }
}
