/*
 * Splits the paths. On Android 11 and later, each path the media store lists is collected into one
 * system delete request; every other path is deleted at once with File.delete. The result reaches
 * the activity's onActivityResult with REQUEST_DELETE, either from the system after the user
 * answers or posted by answer when no request was needed.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes local media files and answers the activity with onActivityResult(110, RESULT_OK).
 * Files the media store knows are deleted through the system's delete request (Android 11 and
 * later), which asks the user first; the rest the app deletes itself.
 */
public final class FileOpener {

    /**
     * The request code the activity must check in onActivityResult for both kinds of answer.
     */
    public static final int REQUEST_DELETE = 110;

    public static void requestDelete(Activity activity, String localPath) {
        deleteFiles(activity, new String[]{localPath});
    }

    public static void deleteFiles(Activity activity, String[] localPaths) {
        List<Uri> mediaUris = new ArrayList<>();
        for (String path : localPaths) {
            // createDeleteRequest exists only from Android 11, so older systems skip the lookup
            // and delete every file directly.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? findMediaUri(activity, path) : null;
            if (uri != null) {
                mediaUris.add(uri);
            } else {
                new File(path).delete();
            }
        }
        // With any media file present, the answer comes only from the system, even though the
        // other paths were already deleted here.
        if (!mediaUris.isEmpty()) {
            try {
                PendingIntent request = MediaStore.createDeleteRequest(activity.getContentResolver(), mediaUris);
                // One request covers all media files, so the user confirms once; the system's
                // result then reaches onActivityResult.
                activity.startIntentSenderForResult(request.getIntentSender(), REQUEST_DELETE, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing to ask the user: the files are gone, so the answer comes at once, as the
            // system's would.
            new Handler(Looper.getMainLooper()).post(() -> answer(activity));
        }
    }

    private static void answer(Activity activity) {
        try {
            // onActivityResult is protected, so it is looked up on Activity and made accessible;
            // invoke dispatches to the activity's own override.
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_DELETE, Activity.RESULT_OK, null);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    private static Uri findMediaUri(Activity activity, String path) {
        // Searches all external media in the Files collection by the exact DATA path.
        Uri collection = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = activity.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Appending the row id to the collection gives the item's content Uri.
                return Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0)));
            }
        }
        return null;
    }
}
