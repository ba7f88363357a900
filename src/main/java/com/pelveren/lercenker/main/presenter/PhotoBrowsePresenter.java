/*
 * Shows one file at a time from a list handed over by loadFiles, and lets the view step through,
 * share or delete it. The files list and the index are the shared state. showNext and showPrevious
 * move the index past null entries, and share and deletePhoto act on the file at the index. A file
 * still on the device is deleted through the link and reported to the view at completion; any
 * other file goes to a local delete request.
 */
package com.pelveren.lercenker.main.presenter;

import android.app.Activity;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.DisposableCallback;
import unnamed.FileOpener;
import unnamed.PhotoBrowseContract;
import unnamed.ShareUtils;

public class PhotoBrowsePresenter extends DisposablePresenter<PhotoBrowseContract.View> implements PhotoBrowseContract.Presenter {
  /**
   * Both are set by loadFiles. The index is stored even when out of range, and getCurrentFile then
   * throws.
   */
  private List<FileDetail> files;
  private int index;

  public PhotoBrowsePresenter(PhotoBrowseContract.View view) {
    super(view);
  }

  @Override
  public FileDetail getCurrentFile() {
    return files.get(index);
  }

  @Override
  public int getCurrentIndex() {
    return index;
  }

  @Override
  public void share(Activity activity, String eventId) {
    MobclickAgent.onEvent(activity, "share");
    ShareUtils.shareFile(activity, files.get(index).getLocalPath(), "com.yrcx.izeekertour.fileprovider", files.get(index).getName());
  }

  @Override
  public boolean showNext() {
    // Example: with four entries, index 1 and a null at 2, the index moves to 3 and entry 3 is
    // shown; the loop never passes the last entry.
    if (files == null || files.isEmpty() || index == this.files.size() - 1) {
      return false;
    }
    index++;
    FileDetail fileDetail = files.get(index);
    // 跳过列表中的空项
    while (fileDetail == null && index != files.size() - 1) {
      index++;
      fileDetail = files.get(index);
    }
    getView().showFile(fileDetail);
    return true;
  }

  @Override
  public boolean showPrevious() {
    // Index 1 is the lowest position this moves to, so stepping back never reaches entry 0, and
    // the null-skipping loop also stops at 1.
    if (files == null || files.isEmpty() || index == 1) {
      return false;
    }
    index--;
    FileDetail fileDetail = files.get(index);
    while (fileDetail == null) {
      if (index != 1) {
        index--;
      } else {
        break;
      }
      fileDetail = files.get(index);
    }
    getView().showFile(fileDetail);
    return true;
  }

  @Override
  public void loadFiles(int index, List<FileDetail> files) {
    this.files = files;
    this.index = index;
    if (files == null || files.isEmpty() || this.index < 0 || this.index > files.size() - 1) return;
    FileDetail fileDetail = files.get(index);
    getView().showFile(fileDetail);
  }

  @Override
  public void deletePhoto(Activity activity) {
    // The position is copied now, so the view is told which entry was current when the delete
    // began, even if the index moves before the reply.
    final int position = index;
    FileDetail fileDetail = files.get(index);
    if (fileDetail.isExistsInDevice()) {
      UnifiedLink.getInstance().proxy().deleteFile(new String[]{fileDetail.getRemotePath()}, new DisposableCallback<Boolean>() {
        private boolean deleted;

        @Override
        public void onNext(Boolean result) {
          // Only the last value before completion is reported, and false is reported if none
          // arrives.
          deleted = result;
        }

        @Override
        public void onError(Throwable e) {
          if (getView() != null) {
            getView().onFileDeleted(position, false);
          }
        }

        @Override
        public void onComplete() {
          if (getView() != null) {
            getView().onFileDeleted(position, deleted);
          }
        }
      }.attachTo(getDisposables()));
    } else {
      FileOpener.requestDelete(activity, fileDetail.getLocalPath());
    }
  }
}
