/*
 * Tests the home page's album and processed lists, and holds helpers that DeviceFileActivityTest
 * imports. Local files are written into the download folders with set modification times,
 * HomeActivity is built, and the visible FileManagerContainerFragment is read through the adapter
 * of its current ViewPager2 page. Loading is asynchronous, so rows polls until the list has the
 * expected number of rows; after ten seconds it returns whatever it has, and the failing assertion
 * shows the difference.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.FileListAdapter;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.DownloadPaths;

@RunWith(RobolectricTestRunner.class)
public class FileManagerContainerFragmentTest {

    /**
     * Both before and after, so files from other classes cannot appear in the album and this class
     * leaves none behind.
     */
    @Before
    @After
    public void emptyDownloadFolders() {
        clearDownloads();
    }

    @Test
    public void albumAndProcessedListsShowLocalFilesByDayAndDeleteThroughTheRequest() throws Exception {
        // Three videos over two days and one photo go in the main folders, and one video goes in
        // the secondary folder, which only the processed list shows.
        file(DownloadPaths.videoDownloadDir, "20240104_090000.mp4", "2024-01-04 09:00:00");
        file(DownloadPaths.videoDownloadDir, "20240105_080000.mp4", "2024-01-05 08:00:00");
        file(DownloadPaths.videoDownloadDir, "20240105_120000.mp4", "2024-01-05 12:00:00");
        file(DownloadPaths.photoDownloadDir, "20240105_100000.jpg", "2024-01-05 10:00:00");
        file(DownloadPaths.secondaryVideoDownloadDir, "20240106_070000.mp4", "2024-01-06 07:00:00");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FileManagerContainerFragment album = shown(activity);
        assertEquals(Arrays.asList("2024-01-05", "20240105_120000.mp4", "20240105_080000.mp4",
                "2024-01-04", "20240104_090000.mp4"), rows(album, 5));

        // Deleting the oldest video: the delete request's answer (110) removes its row.
        album.getView().findViewById(R.id.cb_file_header_edit).performClick();
        // Draining turns edit mode on before a row is ticked; row 4 is the oldest video, under its
        // day header at row 3.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) album.getChildFragmentManager().findFragmentByTag("f0").getView()
                .findViewById(R.id.recycler_file_list)).findViewHolderForAdapterPosition(4).itemView.performClick();
        // The delete footer asks for confirmation before anything is removed.
        album.getView().findViewById(R.id.rl_file_footer_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("2024-01-05", "20240105_120000.mp4", "20240105_080000.mp4"), rows(album, 3));
        // Deleting here removes the local download file itself.
        assertFalse(new File(DownloadPaths.videoDownloadDir, "20240104_090000.mp4").exists());

        // The crop button opens the processed (trimmed) videos.
        album.getView().findViewById(R.id.iv_file_header_crop).performClick();
        // The crop button shows a second container; assertNotSame shows it is a different
        // fragment, not the album reused.
        FileManagerContainerFragment processed = shown(activity);
        assertNotSame(album, processed);
        assertEquals(Arrays.asList("2024-01-06", "20240106_070000.mp4"), rows(processed, 2));
    }

    /**
     * Returns the first added, visible container in the manager's list, or null when none is
     * shown.
     */
    private static FileManagerContainerFragment shown(HomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileManagerContainerFragment && fragment.isAdded() && !fragment.isHidden()) {
                return (FileManagerContainerFragment) fragment;
            }
        }
        return null;
    }

    /** The download folders are the same for every test of a run. */
    static void clearDownloads() {
        for (String dir : new String[]{DownloadPaths.videoDownloadDir, DownloadPaths.photoDownloadDir,
                DownloadPaths.secondaryVideoDownloadDir}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Writes a 100-byte file, creating missing parent folders, then sets its modification time
     * from a "yyyy-MM-dd HH:mm:ss" string parsed in the default time zone, so grouping by day
     * follows local time.
     */
    static void file(String dir, String name, String time) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime());
    }

    /** The rows of the container's shown list (day headers as their day), once it has n of them. */
    static List<String> rows(FileManagerContainerFragment container, int n) throws Exception {
        List<String> rows = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            rows.clear();
            for (FileBusinessEntity entity : list(container).getDataList()) {
                rows.add(entity.getDisplayType() == 0 ? entity.getDate() : entity.getName());
            }
            if (rows.size() == n) {
                break;
            }
        }
        return rows;
    }

    /**
     * Finds the page the ViewPager2 shows, its fragment by the "f" + position tag, and the adapter
     * of that page's recycler view.
     */
    static FileListAdapter list(FileManagerContainerFragment container) {
        int page = ((androidx.viewpager2.widget.ViewPager2) container.getView().findViewById(R.id.viewpager_file)).getCurrentItem();
        Fragment shown = container.getChildFragmentManager().findFragmentByTag("f" + page);
        return (FileListAdapter) ((RecyclerView) shown.getView().findViewById(R.id.recycler_file_list)).getAdapter();
    }
}
