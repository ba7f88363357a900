/*
 * Builds a content URI for the file from the given FileProvider authority, guesses its MIME type
 * from the extension, and opens a chooser with an ACTION_SEND intent that lets the receiver read
 * the file.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a local file with other apps through the app's FileProvider.
 */
public final class ShareUtils {

    public static void shareFile(Activity activity, String path, String authority, String title) {
        File file = new File(path);
        // The authority must match a FileProvider whose paths cover the file, otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, authority, file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        // The extension is lowercased before lookup; an unknown or missing extension gives null
        // and falls back to any type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
