/*
 * Picks the storage permissions by Android version and checks them: getRequiredPermissions returns
 * the image and video media permissions from API 33 on and the read and write external storage
 * pair below that, and hasRequiredPermissions checks that same list against the given context.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * The storage permissions the app needs to keep the camera's files: the media permissions from
 * Android 13 on, external storage before.
 */
public class PermissionUtil {

    public static String[] getRequiredPermissions() {
        // TIRAMISU is API 33, where the media read permissions take the place of the external
        // storage ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasRequiredPermissions(Context context) {
        // Every listed permission must be granted; the first one that is missing ends the loop
        // with false.
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
