package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelveren.android.corebase.unifiedlink.device.CameraDevice;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.common.entity.CopyFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class CopyFileDialogTest {

    @Test
    public void copiesTheEmmcFilesToTheCardOneAfterAnotherThenConfirmsOnTheMainThread() throws Exception {
        File camera = new File(System.getProperty("java.io.tmpdir"), "files-copy-camera-" + System.nanoTime());
        write(new File(camera, "emmc/Normal/20240105_080000.mp4"), 200000);
        write(new File(camera, "emmc/Photo/20240105_100000.jpg"), 1000);
        new File(camera, "tf").mkdirs();
        System.setProperty(CameraDevice.PROPERTY_DIR, camera.getPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnifiedLink.getInstance().connect(activity, new TestObserver<>());
        shadowOf(Looper.getMainLooper()).idle();

        CopyFileDialog dialog = new CopyFileDialog(activity);
        Thread[] confirmedOn = {null};
        dialog.setConfirmListener(() -> confirmedOn[0] = Thread.currentThread());
        dialog.setFileList(Arrays.asList(new CopyFileInfo("20240105_080000.mp4", "Normal/20240105_080000.mp4", 0),
                new CopyFileInfo("20240105_100000.jpg", "Photo/20240105_100000.jpg", 0)));
        dialog.show();
        for (long end = System.currentTimeMillis() + 10000; confirmedOn[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(Looper.getMainLooper().getThread(), confirmedOn[0]);
        assertFalse(dialog.isShowing());
        assertEquals(200000, new File(camera, "tf/Normal/20240105_080000.mp4").length());
        assertTrue(new File(camera, "tf/Photo/20240105_100000.jpg").isFile());
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
