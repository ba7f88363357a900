/*
 * Returns the absolute path of a log folder under the app's external files directory, falling back
 * to the internal files directory when that is null. The folder is not created here.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where the disk log is written: a "log" folder in the app's external files, or in its internal
 * files where there is no external storage.
 */
public class LogPathHelper {

    public static String getLogFolderPath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "log").getAbsolutePath();
    }
}
