/*
 * Checks DownloadFileManager's grouping of local files and its building of download tasks, and
 * DownloadTaskDialog's run of those tasks. Every test works on real files. Sources are written
 * under the temp dir and given as file: URIs, so tasks copy real bytes. A loopback ServerSocket
 * that never accepts stands for a source that never answers. The DownloadPaths folders are fixed
 * and the manager is a singleton, so the folders are emptied before and after every test to keep
 * results independent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileManagerTest {

    /**
     * A singleton shared by every test in the run.
     */
    private final DownloadFileManager manager = DownloadFileManager.getInstance();

    /** The download folders are the same for every test of a run: start and leave them empty. */
    @Before
    @After
    public void emptyDownloadFolders() {
        // Only top-level files are deleted. listFiles gives null for a missing folder, which the
        // loop guard skips.
        for (String dir : new String[]{DownloadPaths.videoDownloadDir, DownloadPaths.photoDownloadDir}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    @Test
    public void groupsByDayNewestFirstAndDropsUnfinishedDownloads() throws Exception {
        // A name with _tmp_ and a 13-digit number marks an unfinished download; filterByType must
        // delete the real file.
        File unfinished = file(DownloadPaths.videoDownloadDir, "20240105_070000_tmp_1704437000000.mp4", 10);
        List<FileBusinessEntity> files = new ArrayList<>(Arrays.asList(
                local(0, "20240104_090000.mp4", "2024-01-04 09:00:00"),
                local(0, "20240105_080000.mp4", "2024-01-05 08:00:00"),
                local(1, "20240105_100000.jpg", "2024-01-05 10:00:00"),
                local(0, "20240105_120000.mp4", "2024-01-05 12:00:00"),
                local(0, unfinished.getName(), "2024-01-05 07:00:00")));
        // The URL is pointed at the real file so the manager can find and delete it.
        files.get(4).setUrl(unfinished.getPath());

        // Type 0 keeps the three finished videos. Days run newest first, and each day starts with
        // a date row followed by that day's files newest first: 2024-01-05, then 12:00, then
        // 08:00, then 2024-01-04, then 09:00. The photo is another type, and the _tmp_ file is
        // dropped.
        assertEquals(Arrays.asList("2024-01-05", "20240105_120000.mp4", "20240105_080000.mp4",
                "2024-01-04", "20240104_090000.mp4"), rows(manager.filterByType(0, files)));
        // Type 1 yields only the photo under its own day row.
        assertEquals(Arrays.asList("2024-01-05", "20240105_100000.jpg"), rows(manager.filterByType(1, files)));
        assertFalse(unfinished.exists());
    }

    @Test
    public void downloadsOnlyNewFilesUnderATemporaryName() throws Exception {
        // a.jpg already exists locally.
        file(DownloadPaths.photoDownloadDir, "a.jpg", 10);
        List<FileBusinessEntity> files = Arrays.asList(camera(1, "a.jpg", 10), camera(1, "b.jpg", 10),
                camera(0, "c.mp4", 10), camera(1, "../d.jpg", 10));

        // a.jpg (already present) and ../d.jpg get no task. b.jpg and c.mp4 do, in input order,
        // each routed by type to the photo or video folder.
        List<DownloadTask> tasks = manager.buildDownloadTasks(files);

        assertEquals(2, tasks.size());
        // The target is folder + base name + _tmp_ + 13 digits + extension, e.g. b.jpg gives
        // b_tmp_ followed by 13 digits and .jpg.
        assertTrue(tasks.get(0).getTask().getTarget().matches(
                DownloadPaths.photoDownloadDir + "/b_tmp_\\d{13}\\.jpg"));
        assertTrue(tasks.get(1).getTask().getTarget().matches(
                DownloadPaths.videoDownloadDir + "/c_tmp_\\d{13}\\.mp4"));
    }

    @Test
    public void aCutVideoDownloadsWhereTheListLooksForIt() throws Exception {
        // Type 3 goes to neither DownloadPaths folder but beside FileUtils.getLocalPath, where the
        // file list looks for it.
        FileBusinessEntity cut = camera(3, "g.mp4", 10);
        assertTrue(manager.buildDownloadTasks(Arrays.asList(cut)).get(0).getTask().getTarget()
                .startsWith(new File(FileUtils.getLocalPath(cut)).getParent() + "/g_tmp_"));
    }

    @Test
    public void finishedDownloadLosesItsTemporarySuffixAndA128ByteAnswerIsDropped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadTaskDialog dialog = new DownloadTaskDialog(activity);
        // Stays null until the listener fires; FALSE means the run ended without a cancel.
        Boolean[] canceled = {null};
        dialog.setListener(value -> canceled[0] = value);
        // e.jpg is 1000 bytes; f.jpg is exactly 128 bytes, the size the test name says is dropped.
        dialog.setTasks(manager.buildDownloadTasks(Arrays.asList(camera(1, "e.jpg", 1000), camera(1, "f.jpg", 128))));
        dialog.show();

        // Idles the main looper every 10 ms for up to 10 s, so posted progress and completion
        // reach the dialog while the downloads proceed.
        for (long end = System.currentTimeMillis() + 10000; canceled[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(Boolean.FALSE, canceled[0]);
        assertFalse(dialog.isShowing());
        // The temporary name was renamed to e.jpg with all 1000 bytes kept.
        assertEquals(1000, new File(DownloadPaths.photoDownloadDir, "e.jpg").length());
        // The 128-byte result leaves no file behind, under either name.
        assertFalse(new File(DownloadPaths.photoDownloadDir, "f.jpg").exists());
        assertFalse(Arrays.toString(new File(DownloadPaths.photoDownloadDir).list()).contains("_tmp_"));
    }

    @Test
    public void aCancelledRowLeavesTheOthersListed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadTaskDialog dialog = new DownloadTaskDialog(activity);
        // Three downloads from a server that never answers keep running; the fourth waits.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            List<FileBusinessEntity> files = new ArrayList<>();
            for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
                FileBusinessEntity entity = camera(1, name, 10);
                entity.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/" + name);
                files.add(entity);
            }
            dialog.setTasks(manager.buildDownloadTasks(files));
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = dialog.findViewById(R.id.recycler_download_task);
            // Cancels the fourth row, the one not yet running.
            list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btn_download_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Three rows remain in their original order, with c.jpg still last.
            assertEquals(3, list.getChildCount());
            assertEquals("c.jpg", ((TextView) list.getChildAt(2).findViewById(R.id.tv_download_name)).getText().toString());
        }
        // With the server closed, this idles until the dialog closes itself or 10 s pass,
        // asserting nothing.
        for (long end = System.currentTimeMillis() + 10000; dialog.isShowing() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static File file(String dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        // Creates the folder if needed, since the folders may not exist yet in a fresh run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static FileBusinessEntity local(int fileType, String name, String time) {
        FileBusinessEntity entity = new FileBusinessEntity(0, 1);
        entity.setFileType(fileType);
        entity.setName(name);
        entity.setTime(time);
        // The date is derived from time by FileUtils.formatDate; rows() shows it for day rows.
        entity.setDate(FileUtils.formatDate(time));
        return entity;
    }

    /** A camera file whose URL is a file of the given size, as the camera stand-in serves them. */
    private static FileBusinessEntity camera(int fileType, String name, int size) throws Exception {
        // ../ is removed only from the source path, keeping the source inside the temp folder
        // while the entity keeps its raw name.
        File source = file(System.getProperty("java.io.tmpdir") + "/files-test-camera", name.replace("../", ""), size);
        FileBusinessEntity entity = new FileBusinessEntity(2, 1);
        entity.setFileType(fileType);
        entity.setName(name);
        entity.setSize(String.valueOf(size));
        // A file: URI, so the download reads the local file written above.
        entity.setUrl(source.toURI().toString());
        return entity;
    }

    private static List<String> rows(List<FileBusinessEntity> list) {
        List<String> rows = new ArrayList<>();
        for (FileBusinessEntity entity : list) {
            // displayType 0 rows are day headers and show the date; all others show the file name.
            rows.add(entity.getDisplayType() == 0 ? entity.getDate() : entity.getName());
        }
        return rows;
    }
}
