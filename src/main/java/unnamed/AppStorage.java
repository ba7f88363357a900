/*
 * Returns the app's external files folder, or the internal files folder when getExternalFilesDir
 * returns null, for example when shared storage is unavailable.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The app's own folder for its files.
 */
public final class AppStorage {

    public static String getFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }
}
