/*
 * Adapts an RxJava DisposableObserver into a success/failure callback pair. When showLoading is
 * set, onStart shows the shared ViewStateManager indicator, and the terminal events hide it again.
 * Each show or hide is run on the main thread, directly when already there, otherwise posted.
 * attachTo adds the observer to a CompositeDisposable so its owner can dispose it together with
 * others.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * An observer for one camera or background reply: onNext goes to onSuccess and onError to
 * onFailure. One built with showLoading true shows the shared loading indicator while its
 * request runs: from the subscription until the reply arrives.
 */
public abstract class ApiCallbackObserver<T> extends DisposableObserver<T> {

    /**
     * A single handler shared by all instances, bound to the main looper and used to post
     * indicator changes from background threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final boolean showLoading;

    public ApiCallbackObserver(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public ApiCallbackObserver<T> attachTo(CompositeDisposable disposables) {
        disposables.add(this);
        return this;
    }

    @Override
    protected void onStart() {
        if (showLoading) {
            // onStart runs on the subscribing thread, which may be a background one, hence the hop
            // through onMain.
            onMain(() -> ViewStateManager.getInstance().showLoading());
        }
    }

    @Override
    public void onNext(T t) {
        // The indicator is hidden before onSuccess runs; a stream that emits and then completes
        // hides it twice, once here and once in onComplete.
        finishLoading();
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        finishLoading();
        onFailure(e);
    }

    @Override
    public void onComplete() {
        finishLoading();
    }

    protected abstract void onSuccess(T t);

    /**
     * Failures are ignored unless a subclass overrides this.
     */
    protected void onFailure(Throwable e) {
    }

    private void finishLoading() {
        if (showLoading) {
            onMain(() -> ViewStateManager.getInstance().hideLoading());
        }
    }

    private static void onMain(Runnable action) {
        // Already on the main thread the action runs at once; otherwise it is posted and runs
        // later, after this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}
