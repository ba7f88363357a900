/*
 * Runs DeviceFileActivity against a camera whose memories are plain folders under the system
 * temporary directory: emmc and tf, each with Normal and Photo subfolders of 100-byte files whose
 * modification times are set. Helpers shared with FileManagerContainerFragmentTest create these
 * files, read the shown list and clear the download folders before and after every test. The tests
 * enter edit mode, tick rows and press footer or header actions, then poll the file system or the
 * list. Each drain advances the main looper by 600 ms, so tasks posted with a delay also run.
 */
package com.pelveren.lercenker.main.view;

import static com.pelveren.lercenker.main.view.FileManagerContainerFragmentTest.clearDownloads;
import static com.pelveren.lercenker.main.view.FileManagerContainerFragmentTest.file;
import static com.pelveren.lercenker.main.view.FileManagerContainerFragmentTest.list;
import static com.pelveren.lercenker.main.view.FileManagerContainerFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.corebase.unifiedlink.device.CameraDevice;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import io.reactivex.observers.TestObserver;
import unnamed.DownloadPaths;
import unnamed.FileUtils;
import unnamed.WorkModes;

@RunWith(RobolectricTestRunner.class)
public class DeviceFileActivityTest {

    /**
     * Running before covers files left by other classes; running after keeps this class's
     * downloads from reaching later tests.
     */
    @Before
    @After
    public void emptyDownloadFolders() {
        clearDownloads();
    }

    @Test
    public void listsByDayDownloadsTwoDeletesOneAndSwitchesToTheCard() throws Exception {
        // A folder name built from nanoTime is new for each test, so camera files from earlier
        // runs stay out of the list.
        File camera = new File(System.getProperty("java.io.tmpdir"), "files-test-camera-" + System.nanoTime());
        File emmc = new File(camera, "emmc");
        file(emmc + "/Normal", "20240104_090000.mp4", "2024-01-04 09:00:00");
        file(emmc + "/Normal", "20240105_080000.mp4", "2024-01-05 08:00:00");
        file(emmc + "/Normal", "20240105_120000.mp4", "2024-01-05 12:00:00");
        file(emmc + "/Photo", "20240104_100000.jpg", "2024-01-04 10:00:00");
        file(emmc + "/Photo", "20240105_100000.jpg", "2024-01-05 10:00:00");
        connect(camera);

        DeviceFileActivity activity = Robolectric.buildActivity(DeviceFileActivity.class).setup().get();
        FileManagerContainerFragment files = container(activity);
        // Days come newest first as header rows, and within a day the later video comes first; the
        // Photo files are not in this list, and the older day holds only its one video.
        assertEquals(Arrays.asList("2024-01-05", "20240105_120000.mp4", "20240105_080000.mp4",
                "2024-01-04", "20240104_090000.mp4"), rows(files, 5));

        // Download the two newest videos: they land in the video download folder.
        select(files, 1, 2);
        // The download finishes in the background, so the loop below polls for both files for up
        // to ten seconds, draining the looper between 10 ms sleeps.
        click(files, R.id.rl_file_footer_download);
        File first = new File(DownloadPaths.videoDownloadDir, "20240105_120000.mp4");
        File second = new File(DownloadPaths.videoDownloadDir, "20240105_080000.mp4");
        for (long end = System.currentTimeMillis() + 10000; !(first.exists() && second.exists())
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
        }
        // A full 100 bytes shows that each download finished, not just that the file was created.
        assertEquals(100, first.length());
        assertEquals(100, second.length());
        // One more drain lets the list mark the downloaded rows.
        idle();
        // Row 1 now shows the downloaded mark; row 4, which was never downloaded, does not.
        assertEquals(View.VISIBLE, row(files, 1).findViewById(R.id.iv_downloaded).getVisibility());
        assertEquals(View.GONE, row(files, 4).findViewById(R.id.iv_downloaded).getVisibility());

        // Delete the oldest on the camera: it goes from the card and from the list.
        select(files, 4);
        // Delete asks for confirmation first; pressing the dialog's positive button carries it
        // out.
        click(files, R.id.rl_file_footer_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("2024-01-05", "20240105_120000.mp4", "20240105_080000.mp4"), rows(files, 3));
        // The file is gone from the emmc folder itself, not only from the list.
        assertFalse(new File(emmc, "Normal/20240104_090000.mp4").exists());

        // A TF card goes in; switching to it lists its files.
        CameraDevice.getInstance().insertCard();
        // The insert is announced by a toast once the looper runs.
        idle();
        assertEquals(activity.getString(R.string.tip_tf_card_inserted), ShadowToast.getTextOfLatestToast());
        // The card's file is written after the insert and before the switch that lists it.
        file(camera + "/tf/Normal", "20240106_070000.mp4", "2024-01-06 07:00:00");
        // The dual-memory menu opens as a popup window, read through the application's shadow; its
        // TF item switches the list to the card.
        click(files, R.id.iv_file_header_dual_memory_menu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_dual_memory_tf).performClick();
        assertEquals(Arrays.asList("2024-01-06", "20240106_070000.mp4"), rows(files, 2));
        // The header label follows the switch to the card.
        assertEquals(activity.getString(R.string.file_head_menu_dual_memory_tf_card),
                ((TextView) files.getView().findViewById(R.id.tv_file_header_dual_memory_type)).getText().toString());

        // Back leaves edit mode first, then returns to the preview.
        files.getView().findViewById(R.id.cb_file_header_edit).performClick();
        // The first back only leaves the edit mode entered by the header box click above, so the
        // activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The second back starts PreviewActivity and finishes this activity.
        activity.onBackPressed();
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsTheCameraFilesWhenThePreviewWasInAChildMode() throws Exception {
        File camera = new File(System.getProperty("java.io.tmpdir"), "files-test-camera-" + System.nanoTime());
        file(camera + "/emmc/Normal", "20240105_080000.mp4", "2024-01-05 08:00:00");
        connect(camera);
        // FileUtils is reset and the shared current mode set to time-lapse, as if the preview had
        // just been in that child mode.
        FileUtils.reset();
        WorkModes.current = WorkModes.TIME_LAPSE;
        try {
            DeviceFileActivity activity = Robolectric.buildActivity(DeviceFileActivity.class).setup().get();
            FileManagerContainerFragment files = container(activity);
            assertEquals(Arrays.asList("2024-01-05", "20240105_080000.mp4"), rows(files, 2));
            // After listing, the device reports mode 1, the mode video also uses.
            assertEquals(1, CameraDevice.getInstance().getWorkMode());
        } finally {
            // Restores the shared static so later tests do not start in time-lapse.
            WorkModes.current = WorkModes.VIDEO;
        }
    }

    @Test
    public void copiesTheSelectedEmmcFilesToTheCard() throws Exception {
        File camera = new File(System.getProperty("java.io.tmpdir"), "files-test-camera-" + System.nanoTime());
        file(camera + "/emmc/Normal", "20240105_080000.mp4", "2024-01-05 08:00:00");
        file(camera + "/emmc/Normal", "20240105_120000.mp4", "2024-01-05 12:00:00");
        file(camera + "/tf/Normal", "20240106_070000.mp4", "2024-01-06 07:00:00");
        connect(camera);
        DeviceFileActivity activity = Robolectric.buildActivity(DeviceFileActivity.class).setup().get();
        FileManagerContainerFragment files = container(activity);
        // With a card in, the screen opens on the card; the user switches to the eMMC.
        assertEquals(Arrays.asList("2024-01-06", "20240106_070000.mp4"), rows(files, 2));
        // Switching to the eMMC goes through the same header popup as switching to the card.
        click(files, R.id.iv_file_header_dual_memory_menu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_dual_memory_emmc).performClick();
        assertEquals(Arrays.asList("2024-01-05", "20240105_120000.mp4", "20240105_080000.mp4"), rows(files, 3));

        select(files, 1, 2);
        // The copy runs in the background; the loop waits up to ten seconds for the list to leave
        // select mode, then both copies are checked for their full size.
        click(files, R.id.rl_file_footer_copy);
        File first = new File(camera, "tf/Normal/20240105_120000.mp4");
        File second = new File(camera, "tf/Normal/20240105_080000.mp4");
        for (long end = System.currentTimeMillis() + 10000; list(files).isSelectMode()
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
        }
        // Both copies land in the card's Normal folder at the full 100 bytes.
        assertEquals(100, first.length());
        assertEquals(100, second.length());
        assertFalse(list(files).isSelectMode());
    }

    /** Enters edit mode (this camera has two memories, so through the header menu's box) and ticks rows. */
    private static void select(FileManagerContainerFragment files, int... positions) {
        // Positions count the day header rows, so ticking 1 and 2 selects the first day's two
        // videos and 4 is the older day's video under its header at 3.
        files.getView().findViewById(R.id.cb_file_header_edit).performClick();
        idle();
        assertTrue(list(files).isSelectMode());
        for (int position : positions) {
            row(files, position).performClick();
        }
    }

    /**
     * Reads the row from the first page's fragment, which ViewPager2's fragment adapter tags "f0";
     * a row that is not laid out gives a null view holder and a NullPointerException.
     */
    private static View row(FileManagerContainerFragment files, int position) {
        RecyclerView recycler = files.getChildFragmentManager().findFragmentByTag("f0")
                .getView().findViewById(R.id.recycler_file_list);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks a view inside the container, then drains the looper so the work the click posts has
     * run.
     */
    private static void click(FileManagerContainerFragment files, int id) {
        files.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Advances the main looper's clock by 600 ms and runs every task due by then, including ones
     * posted with a delay.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Points the camera stand-in at this folder and connects to it. */
    private static void connect(File camera) {
        // The property is set before connecting, so the device reads this folder.
        System.setProperty(CameraDevice.PROPERTY_DIR, camera.getPath());
        // A TestObserver takes the connect result without asserting on it.
        UnifiedLink.getInstance().connect(RuntimeEnvironment.getApplication(), new TestObserver<>());
        idle();
    }

    /**
     * Finds the file container that the activity hosts in fl_device_file_page_container.
     */
    private static FileManagerContainerFragment container(DeviceFileActivity activity) {
        return (FileManagerContainerFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fl_device_file_page_container);
    }
}
