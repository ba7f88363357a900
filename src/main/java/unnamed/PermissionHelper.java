/*
 * Runs a permission request through the activity's ActivityResultRegistry, then routes the
 * refusals. StorageRationale and MediaRationale are handed to the callbacks, so they can ask again
 * or open the settings page through the package-private request, showDialog and openAppSettings.
 * Every path ends in finish, which checks each permission of the original list afresh. onResult
 * must be the last builder call, since it both sets the result callback and starts the request.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions. Refused ones go to the explain-reason callback while the system
 * may still ask, and to the forward-to-settings callback once refused for good; the result
 * callback gets the final state of every permission asked for.
 */
public class PermissionHelper {

    public interface ExplainReasonCallback {
        void onExplainReason(StorageRationale scope, List<String> deniedList);
    }

    public interface ForwardToSettingsCallback {
        void onForwardToSettings(MediaRationale scope, List<String> deniedList);
    }

    public interface RequestCallback {
        void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
    }

    /**
     * Static, so every registration across instances uses a distinct registry key.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();

    private final FragmentActivity activity;
    private List<String> permissions = new ArrayList<>();
    private ExplainReasonCallback explainReasonCallback;
    private ForwardToSettingsCallback forwardToSettingsCallback;
    private RequestCallback requestCallback;
    /**
     * Set once the explain-reason callback has run, so one helper explains at most once.
     */
    private boolean explained;

    private PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(FragmentActivity activity) {
        return new PermissionHelper(activity);
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionHelper permissions(List<String> permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper explainReason(ExplainReasonCallback callback) {
        explainReasonCallback = callback;
        return this;
    }

    public PermissionHelper forwardToSettings(ForwardToSettingsCallback callback) {
        forwardToSettingsCallback = callback;
        return this;
    }

    /**
     * Starts the request; the callback runs once every permission is settled.
     */
    public void onResult(RequestCallback callback) {
        requestCallback = callback;
        request(permissions);
    }

    void request(List<String> list) {
        // The one-element array lets the result lambda reach its own launcher, which is only
        // assigned after register returns.
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // A launcher registered straight on the registry is tied to no lifecycle and must be
        // unregistered by hand, which the callback does before anything else.
        launcher[0] = activity.getActivityResultRegistry().register("permission_helper_" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    onRequestResult(result);
                });
        // The list asked for here may be only part of permissions, but finish still reports on the
        // whole original list.
        launcher[0].launch(list.toArray(new String[0]));
    }

    private void onRequestResult(Map<String, Boolean> result) {
        List<String> denied = new ArrayList<>();
        List<String> deniedForGood = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            // A missing or false value counts as refused.
            if (!Boolean.TRUE.equals(entry.getValue())) {
                // shouldShowRequestPermissionRationale is true while the system would still
                // prompt. A refused permission where it is false has been refused for good.
                if (activity.shouldShowRequestPermissionRationale(entry.getKey())) {
                    denied.add(entry.getKey());
                } else {
                    deniedForGood.add(entry.getKey());
                }
            }
        }
        // The reason is explained once; a second refusal ends the request.
        if (!denied.isEmpty() && explainReasonCallback != null && !explained) {
            explained = true;
            explainReasonCallback.onExplainReason(new StorageRationale(this), denied);
        } else if (!deniedForGood.isEmpty() && forwardToSettingsCallback != null) {
            forwardToSettingsCallback.onForwardToSettings(new MediaRationale(this), deniedForGood);
        } else {
            // Reached when everything was granted, when the matching callback is missing, or when
            // only explainable refusals remain after the one explanation.
            finish();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick: the negative button always ends the
     * request through finish, and the positive one runs onPositive.
     */
    void showDialog(String message, String positiveText, String negativeText, Runnable onPositive) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, (dialog, which) -> onPositive.run())
                .setNegativeButton(negativeText, (dialog, which) -> finish())
                .show();
    }

    /**
     * Opens the app's page in the system settings; the permissions are read again on return.
     */
    void openAppSettings() {
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("permission_helper_" + nextKey.getAndIncrement(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    finish();
                });
        // The settings screen returns nothing useful, so its callback ignores the result and lets
        // finish read the permissions fresh.
        launcher[0].launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    void finish() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Iterates the list given to permissions, so a permission listed twice is reported twice,
        // and nothing outside the list is reported.
        for (String permission : permissions) {
            if (isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // requestCallback is set by onResult before any request starts, so every path that ends
        // here has it.
        requestCallback.onResult(denied.isEmpty(), granted, denied);
    }
}
