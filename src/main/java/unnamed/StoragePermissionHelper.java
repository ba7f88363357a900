/*
 * Checks photo and video read access through PermissionHelper: from API 33 both media permissions
 * must be granted, below that read external storage alone is enough, unlike PermissionUtil, which
 * also asks for write.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.os.Build;

/**
 * Whether the app has full access to the phone's photos and videos.
 */
public class StoragePermissionHelper {

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 33) {
            return PermissionHelper.isGranted(context, Manifest.permission.READ_MEDIA_IMAGES)
                    && PermissionHelper.isGranted(context, Manifest.permission.READ_MEDIA_VIDEO);
        }
        return PermissionHelper.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
