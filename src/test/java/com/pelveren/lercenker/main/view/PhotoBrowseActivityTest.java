/*
 * Opens PhotoBrowseActivity with an intent carrying a FileDetail list and a start position, then
 * checks the shown name, swiping, sharing, deleting and refreshing. The list mirrors what the
 * caller passes: index 0 is null for the day header, so real photos start at position 1. Local
 * photos are three-byte files written into DownloadPaths.photoDownloadDir, which is shared rather
 * than per test, so the @After method clears the downloads after each run. Swipes are built from a
 * down, move and up touch sequence on the photo view, and background loading is awaited by polling
 * the main looper.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.FileDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.DownloadPaths;

@RunWith(RobolectricTestRunner.class)
public class PhotoBrowseActivityTest {

    /**
     * Runs after every test because localPhoto writes into the shared download directory.
     */
    @After
    public void emptyDownloadFolders() {
        FileManagerContainerFragmentTest.clearDownloads();
    }

    @Test
    public void opensThePhotoAndSwipesToTheNextUntilTheEnd() throws Exception {
        // As the list hands them over: a null for the day header, then the day's photos.
        ArrayList<FileDetail> files = new ArrayList<>();
        files.add(null);
        files.add(localPhoto("20240105_120000.jpg"));
        files.add(localPhoto("20240105_110000.jpg"));
        // current_position 1 selects the first photo, since index 0 is the header.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBrowseActivity.class)
                .putExtra("current_position", 1)
                .putExtra("file_list", files);

        PhotoBrowseActivity activity = Robolectric.buildActivity(PhotoBrowseActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.photo_browse_name);
        assertEquals("20240105_120000.jpg", name.getText().toString());
        // Share is shown for a local photo.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_browse_share).getVisibility());

        View photo = activity.findViewById(R.id.photo_browse_display);
        // A left swipe moves to the next entry in the list.
        swipeLeft(photo);
        assertEquals("20240105_110000.jpg", name.getText().toString());

        // At the last entry another swipe keeps the same photo and shows the no_more_data toast.
        swipeLeft(photo);
        assertEquals("20240105_110000.jpg", name.getText().toString());
        assertEquals(activity.getString(R.string.photo_browse_no_more_data), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.photo_browse_share).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, and that send intent's stream
        // is the file being shown.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
        // The stream must be a content URI rather than a file path, ending in the photo folder and
        // name; the full string is the failure message.
        assertTrue(shared, shared.startsWith("content://")
                && shared.endsWith("/RoadViewer_Photo/20240105_110000.jpg"));
    }

    @Test
    public void deletingALocalPhotoRemovesItAndReportsItsPosition() throws Exception {
        ArrayList<FileDetail> files = new ArrayList<>();
        files.add(null);
        files.add(localPhoto("20240105_120000.jpg"));
        files.add(localPhoto("20240105_110000.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBrowseActivity.class)
                .putExtra("current_position", 2)
                .putExtra("file_list", files);
        PhotoBrowseActivity activity = Robolectric.buildActivity(PhotoBrowseActivity.class, intent).setup().get();

        activity.findViewById(R.id.photo_browse_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the confirmed delete and the finish run.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(files.get(2).getLocalPath()).exists());
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("delete_event", false));
        // The reported position counts the header slot, so it equals current_position, 2.
        assertEquals(2, result.getIntExtra("event_position", -1));
    }

    @Test
    public void aCameraPhotoThatFailsToLoadOffersRefreshUntilItLoads() throws Exception {
        // A unique name in the temp directory that does not exist yet, so the first load fails.
        File photo = new File(System.getProperty("java.io.tmpdir"), "files-refresh-" + System.nanoTime() + ".png");
        ArrayList<FileDetail> files = new ArrayList<>();
        files.add(null);
        // Unlike localPhoto, this entry has a null where localPhoto passes the file path, and its
        // URI points at the missing file.
        files.add(new FileDetail(photo.getName(), true, "A:\\Photo\\" + photo.getName(), false, null,
                photo.toURI().toString(), false, "3", 2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBrowseActivity.class)
                .putExtra("current_position", 1)
                .putExtra("file_list", files);
        PhotoBrowseActivity activity = Robolectric.buildActivity(PhotoBrowseActivity.class, intent).setup().get();
        View refresh = activity.findViewById(R.id.photo_browse_refresh);
        // Loading finishes off the main thread, so the test polls until the refresh button shows.
        idleUntil(refresh, View.VISIBLE);

        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 4×4 PNG so the retry can decode it.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        refresh.performClick();
        // Once the retry loads the image, the refresh button is hidden again.
        idleUntil(refresh, View.GONE);
    }

    /**
     * Alternates draining the main looper and sleeping 10 ms until the view reaches the wanted
     * visibility or 10 seconds pass; the final assert fails on timeout.
     */
    private static void idleUntil(View view, int visibility) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; view.getVisibility() != visibility
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(visibility, view.getVisibility());
    }

    /**
     * Creates the parent folders first; the same file path fills both path arguments of the entry.
     */
    private static FileDetail localPhoto(String name) throws Exception {
        File file = new File(DownloadPaths.photoDownloadDir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return new FileDetail(name, false, null, true, file.getPath(), file.getPath(), false, "3", 0);
    }

    /**
     * Moves from x 300 to 20 over 100 ms with only 10 px of y drift, a mostly horizontal leftward
     * swipe, then drains the looper so the page change is applied.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 205, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 210, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
