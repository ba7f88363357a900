package unnamed;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * An observer for one camera or background reply: onNext goes to onSuccess and onError to
 * onFailure. It shows the shared loading indicator when it is subscribed; one built with
 * hideLoading true (the last step of a chain) hides it again when its reply arrives.
 */
public abstract class ApiCallbackObserver<T> extends DisposableObserver<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final boolean hideLoading;

    public ApiCallbackObserver(boolean hideLoading) {
        this.hideLoading = hideLoading;
    }

    public ApiCallbackObserver<T> attachTo(CompositeDisposable disposables) {
        disposables.add(this);
        return this;
    }

    @Override
    protected void onStart() {
        onMain(() -> ViewStateManager.getInstance().showLoading());
    }

    @Override
    public void onNext(T t) {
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

    protected void onFailure(Throwable e) {
    }

    private void finishLoading() {
        if (hideLoading) {
            onMain(() -> ViewStateManager.getInstance().hideLoading());
        }
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}
