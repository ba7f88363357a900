/*
 * Splits the permissions into held and missing, and answers at once when nothing is missing.
 * Otherwise it launches one system request for just the missing ones through a newly registered
 * launcher. The callback then unregisters that launcher, adds new grants to the granted list,
 * tells the denied listener about refusals and reports the outcome.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions: PermissionRequester.with(activity).permission(...)
 * .setDeniedListener(...).request(...). Permissions already held are not asked again; the
 * denied listener hears of refused ones, then the granted listener gets the whole outcome.
 */
public class PermissionRequester {

    /**
     * Static, so every instance draws its registry key from one sequence and no two registrations
     * share a key.
     */
    private static int requestCount = 0;

    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private DeniedListener deniedListener;
    private ActivityResultLauncher<String[]> launcher;

    private PermissionRequester(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(Activity activity) {
        // The cast throws ClassCastException for an activity that is not a ComponentActivity.
        return new PermissionRequester((ComponentActivity) activity);
    }

    public PermissionRequester permission(String... permissions) {
        // Adds to earlier calls rather than replacing them, so duplicates stay and are checked
        // twice.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public PermissionRequester setDeniedListener(DeniedListener deniedListener) {
        this.deniedListener = deniedListener;
        return this;
    }

    public void request(GrantedListener grantedListener) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Nothing to ask: no system dialog is shown and the denied listener is not called.
            grantedListener.onResult(true, granted, new ArrayList<>());
            return;
        }
        // The lambda captures this call's granted and missing lists, so the outcome merges what
        // was held with what was newly granted.
        launcher = activity.getActivityResultRegistry().register("permission_requester_" + (requestCount++),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    // Unregistered first, since nothing else removes a launcher registered
                    // directly on the registry.
                    launcher.unregister();
                    List<String> refused = new ArrayList<>();
                    for (String permission : missing) {
                        // A permission absent from the map counts as refused, which covers a
                        // cancelled request that returns an empty map.
                        if (Boolean.TRUE.equals(result.get(permission))) {
                            granted.add(permission);
                        } else {
                            refused.add(permission);
                        }
                    }
                    if (!refused.isEmpty() && deniedListener != null) {
                        // The denied listener always runs before the granted listener, with a
                        // fresh RequestContext each time.
                        deniedListener.onDenied(new RequestContext(), refused);
                    }
                    // allGranted is true only when nothing newly asked for was refused, since the
                    // other permissions were already held.
                    grantedListener.onResult(refused.isEmpty(), granted, refused);
                });
        launcher.launch(missing.toArray(new String[0]));
    }
}
