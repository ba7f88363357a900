/*
 * Narrows attachTo's return type to ResultObserver, so a chained call such as new
 * X(...).attachTo(disposables) still yields a ResultObserver.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;

/**
 * An ApiCallbackObserver whose attachTo keeps its own type, for callers that hold it as a
 * ResultObserver.
 */
public abstract class ResultObserver<T> extends ApiCallbackObserver<T> {

    public ResultObserver(boolean showLoading) {
        super(showLoading);
    }

    @Override
    public ResultObserver<T> attachTo(CompositeDisposable disposables) {
        super.attachTo(disposables);
        return this;
    }
}
