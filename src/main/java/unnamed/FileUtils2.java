package unnamed;

import android.text.TextUtils;

import java.io.File;

/**
 * File checks of the media tools.
 */
public class FileUtils2 {

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** Makes the file's folder and removes an old file of that name, so it can be written anew. */
    public static void prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }
}
