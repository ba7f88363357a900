/*
 * Reads and clears the app's cache off the main thread with RxJava and shows the size in the
 * settings view. Each job wraps the context in a one-item Observable and runs the work on the io
 * scheduler. It delivers the result on the Android main thread to an ApiCallbackObserver attached
 * to the presenter's disposables. A successful clear reruns loadCacheSize, so the view ends with
 * the new size. Disposing a job before it ends sends its observer a UnifiedLinkException with code
 * 101.
 */
package com.pelveren.lercenker.main.presenter;

import android.app.Activity;
import android.content.Context;

import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.lercenker.base.DisposablePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import unnamed.ApiCallbackObserver;
import unnamed.FileUtils;
import unnamed.SettingContract;
import unnamed.ViewStateManager;

public class SettingPresenter extends DisposablePresenter<SettingContract.View> implements SettingContract.Presenter {
  public SettingPresenter(SettingContract.View view) {
    super(view);
  }

  @Override
  public void loadCacheSize(Context context) {
    runCacheSizeQuery(context, new ApiCallbackObserver<String>(true) {
      @Override
      protected void onSuccess(String size) {
        getView().showCacheSize(size);
      }

      // A failed size read is ignored, leaving the last shown size.
      @Override
      protected void onFailure(Throwable e) {

      }
    }.attachTo(getDisposables()));
  }

  @Override
  public void clearCache(final Activity activity) {

    runCacheClear(activity, new ApiCallbackObserver<Boolean>(false) {
      @Override
      protected void onSuccess(Boolean cleared) {
        SettingPresenter.this.loadCacheSize(activity);
      }

      @Override
      protected void onFailure(Throwable e) {
        // On failure only loading is hidden, and the size is not reread.
        ViewStateManager.getInstance().hideLoading();
      }
    }.attachTo(getDisposables()));
  }

  private void runCacheClear(final Activity activity, DisposableObserver<Boolean> ds) {
    // onTerminateDetach on both sides of the map lets the chain drop its references to the
    // activity and the observer once the stream ends or is disposed.
    Observable.just(activity)
        .onTerminateDetach()
        .map(t -> deleteCache(activity, t))
        .onTerminateDetach()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnDispose(() -> notifyBooleanDisposed(ds))
        .subscribe(ds);
  }

  /**
   * item is the same activity that Observable.just emitted; FileUtils.clearCache receives the
   * first argument.
   */
  private static Boolean deleteCache(Activity context, Activity item) throws Exception {
    return FileUtils.clearCache(context);
  }

  private static void notifyBooleanDisposed(DisposableObserver ds) throws Exception {
    if (ds != null) {
      // Called from doOnDispose, so the error goes to the same observer whose disposal triggered
      // it.
      ds.onError(new UnifiedLinkException(101));
    }
  }

  private void runCacheSizeQuery(final Context activity, DisposableObserver<String> ds) {
    // Same chain as runCacheClear, but it reads the cache size instead.
    Observable.just(activity)
        .onTerminateDetach()
        .map(SettingPresenter::readCacheSize)
        .onTerminateDetach()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnDispose(() -> notifyStringDisposed(ds))
        .subscribe(ds);
  }

  private static String readCacheSize(Context context) throws Exception {
    return FileUtils.getCacheSize(context);
  }

  private static void notifyStringDisposed(DisposableObserver ds) throws Exception {
    if (ds != null) {
      ds.onError(new UnifiedLinkException(101));
    }
  }
}
