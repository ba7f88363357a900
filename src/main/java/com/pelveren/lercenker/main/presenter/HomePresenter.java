/*
 * Backs the home screen: it ends the app's processes, reacts to update notices from FileEventBus,
 * and runs the storage permission request. Update handling and permissions share PreferenceStore.
 * Update notices are ignored until requestStoragePermission has cleared
 * "first_apply_storage_permission", and the permission outcome is stored under
 * "storage_permission". Update details are saved to PreferenceStore, and the view learns only
 * whether a newer version arrived.
 */
package com.pelveren.lercenker.main.presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.entity.UpdateInfo;

import java.util.List;

import unnamed.FileEventBus;
import unnamed.HomeContract;
import unnamed.MediaRationale;
import unnamed.OptionValueParser;
import unnamed.PermissionHelper;
import unnamed.PermissionPolicy;
import unnamed.PreferenceStore;
import unnamed.StorageRationale;

public class HomePresenter extends DisposablePresenter<HomeContract.View> implements HomeContract.Presenter {

    public HomePresenter(HomeContract.View view) {
        super(view);
    }

    public void killOtherProcesses(@NonNull Context activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Every listed process other than this one is killed, and then System.exit ends the
        // current process, so nothing after this call runs.
        for (ActivityManager.RunningAppProcessInfo ai : am.getRunningAppProcesses()) {
            if (ai.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(ai.pid);
            }
        }
        System.exit(0);
    }

    public void observeUpdates(LifecycleOwner owner) {
        FileEventBus.getInstance().getUpdates().observe(owner, new Observer<UpdateInfo>() {
            @Override
            public void onChanged(UpdateInfo info) {

                // A notice with no data is dropped with no view call.
                if (info != null && info.getData() != null) {
                    // While the flag still holds its default of true, notices are ignored, so no
                    // version check happens before the first permission request.
                    if (PreferenceStore.getInstance().getBoolean("first_apply_storage_permission", true)) {
                        return;
                    }
                    // has_new_version is set for every notice past the gate, whether or not the
                    // comparison below finds a newer version.
                    PreferenceStore.getInstance().putBoolean("has_new_version", true);
                    // With nothing stored yet, the incoming version is compared with "1.0.8";
                    // after a newer version is saved, it becomes the baseline for later notices.
                    String newVersion = PreferenceStore.getInstance().getString("new_version_number", "1.0.8");
                    if (OptionValueParser.isNewerVersion(info.getData().getVersionName(), newVersion)) {
                        PreferenceStore.getInstance().putString("new_version_number", info.getData().getVersionName());
                        PreferenceStore.getInstance().putString("detail_ZHTW", info.getData().getDetailZHTW());
                        PreferenceStore.getInstance().putString("detail_ZH", info.getData().getDetailZH());
                        PreferenceStore.getInstance().putString("detail_EN", info.getData().getDetailEN());
                        getView().onVersionChecked(true);
                    } else {
                        getView().onVersionChecked(false);
                    }

                }
            }
        });
    }

    public void stopObservingUpdates(LifecycleOwner owner) {
        FileEventBus.getInstance().getUpdates().removeObservers(owner);
    }

    public void requestStoragePermission(FragmentActivity activity) {
        // The first request opens the gate that observeUpdates waits on.
        PreferenceStore.getInstance().putBoolean("first_apply_storage_permission", false);
        // explainReason shows the storage text and forwardToSettings shows the media reminder,
        // both with the same two button labels, and every result ends in handlePermissionResult.
        PermissionHelper.with(activity)
                .permissions(PermissionPolicy.storagePermissions())
                .explainReason((scope, deniedList) -> showStoragePermissionRationale(activity, scope, deniedList))
                .forwardToSettings((scope, deniedList) -> showMediaPermissionRationale(activity, scope, deniedList))
                .onResult((allGranted, grantedList, deniedList) -> {
                    handlePermissionResult(activity, allGranted, grantedList, deniedList);
                });
    }

    private static void showStoragePermissionRationale(FragmentActivity activity,StorageRationale scope, List deniedList) {
        scope.showRationale(
                deniedList,
                activity.getString(R.string.grant_permission_storage_tip),
                activity.getString(R.string.grant_permission),
                activity.getString(R.string.get_permission_know)
        );
    }

    private static void showMediaPermissionRationale(FragmentActivity activity,MediaRationale scope, List deniedList) {
        scope.showRationale(
                deniedList,
                activity.getString(R.string.get_permission_storage_remind),
                activity.getString(R.string.grant_permission),
                activity.getString(R.string.get_permission_know)
        );
    }

    /**
     * The stored flag is false after success and true after failure, and the view gets the
     * matching event string.
     */
    private void handlePermissionResult(FragmentActivity activity,boolean allGranted,List grantedList, List deniedList) {
        if (allGranted) {
            PreferenceStore.getInstance().putBoolean("storage_permission", false);
            getView().onPermissionEvent("permission success");
        } else if (Build.VERSION.SDK_INT >= 34 && PermissionHelper.isGranted(activity, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
            PreferenceStore.getInstance().putBoolean("storage_permission", false);
            getView().onPermissionEvent("permission success");
        } else {
            PreferenceStore.getInstance().putBoolean("storage_permission", true);
            getView().onPermissionEvent("permission fail");
        }
    }
}
