/*
 * Runs PreviewActivity end to end against CameraDevice rooted in a temporary folder. The run
 * covers connecting, starting in a forced work mode, recording, toggling the microphone, removing
 * and inserting the card, switching to photo mode, and coming back from the background. Each step
 * acts on a view and then advances the main looper clock with idle, so timed UI such as the
 * recording timer can be checked at exact seconds. Results are read from the camera, from the
 * files it writes under Normal and Photo, and from the MediaPlayers captured by a create listener.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.corebase.unifiedlink.device.CameraDevice;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.AppStart;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.WorkModeListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.PermissionUtil;
import unnamed.SimpleObserver;
import unnamed.WorkModes;

/**
 * The live preview: it syncs with the camera and plays its live view, records (the camera's
 * recording state follows and a video lands on its card) and, in photo mode, takes a photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void syncsRecordsAndTakesAPhoto() throws Exception {
        // Set before connect so the camera writes its files into this folder, where files() counts
        // them.
        System.setProperty(CameraDevice.PROPERTY_DIR, folder.getRoot().getPath());
        String liveUrl = "file://" + new File(folder.getRoot(), "live.mp4").getAbsolutePath();
        // Registered with a 5000 ms duration so the live player can reach STARTED without a real
        // file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(liveUrl), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every created player's shadow; the newest one is checked as the live view.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getRequiredPermissions());
        // A connection error fails the test through onError; the emitted value itself is not
        // checked.
        UnifiedLink.getInstance().connect(RuntimeEnvironment.getApplication(), new SimpleObserver<Boolean>() {
            public void onNext(Boolean ok) {
            }

            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            public void onComplete() {
            }
        });
        idle(0);
        CameraDevice camera = CameraDevice.getInstance();

        // EXTRA_FORCE_WORK_MODE with target 1 makes the preview start in that work mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra(PreviewActivity.EXTRA_FORCE_WORK_MODE, true)
                .putExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, 1);
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        PreviewActivity activity = controller.get();
        idle(0);
        RecyclerView modeList = activity.findViewById(R.id.preview_operation_mode_list);
        WorkModeListAdapter adapter = (WorkModeListAdapter) modeList.getAdapter();
        // Later adapter positions index into this order, so position 2 is PHOTO.
        assertEquals(List.of(WorkModes.TIME_LAPSE, WorkModes.VIDEO, WorkModes.PHOTO, WorkModes.TIMED_PHOTO), adapter.getWorkModes());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_device_state_tf_card).getVisibility());
        assertEquals("1080P(60fps)", ((TextView) activity.findViewById(R.id.preview_device_state_resolution)).getText().toString());
        // The newest player plays the live URL registered above and has started.
        assertEquals(DataSource.toDataSource(liveUrl), players.get(players.size() - 1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

        View record = activity.findViewById(R.id.preview_operation_record);
        TextView timer = activity.findViewById(R.id.preview_recording_timer);
        record.performClick();
        idle(0);
        assertTrue(camera.isRecording());
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Three seconds of clock advance show on the timer as 00:03.
        idle(3);
        assertEquals("00:03", timer.getText().toString());

        record.performClick();
        // Stopping leaves exactly one video in Normal.
        idle(1);
        assertFalse(camera.isRecording());
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(1, files("Normal"));

        // the mic hotkey turns the camera's sound off and on again, and its icon follows
        ImageView mic = activity.findViewById(R.id.preview_hotkey_audio);
        mic.performClick();
        idle(0);
        // Code 1004 toggles to 0, and the icon's drawable is identified by the resource id it was
        // created from.
        assertEquals(0, MenuFragmentTest.cameraActive(1004));
        assertEquals(R.mipmap.ic_preview_audio_off, shadowOf(mic.getDrawable()).getCreatedFromResId());
        // The clock moves a second between the two taps.
        idle(1);
        mic.performClick();
        idle(0);
        assertEquals(1, MenuFragmentTest.cameraActive(1004));
        assertEquals(R.mipmap.ic_preview_audio_on, shadowOf(mic.getDrawable()).getCreatedFromResId());

        // the card icon follows the card going out and in
        camera.removeCard();
        idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.preview_device_state_tf_card).getVisibility());
        camera.insertCard();
        idle(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_device_state_tf_card).getVisibility());

        // the mode list switches the camera to photo mode; the shutter then takes a photo
        modeList.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 is PHOTO; after the switch the camera's work mode reads 0.
        idle(1);
        assertEquals(0, camera.getWorkMode());
        record.performClick();
        idle(1);
        // One shutter press in photo mode leaves one file in Photo.
        assertEquals(1, files("Photo"));

        // back from the background, the preview reloads the camera's commands
        camera.setCommand(1004, "0");
        // Code 1004 was changed on the device, not through the UI, so the icon can follow only by
        // reloading across stop and start.
        controller.pause().stop();
        idle(1);
        controller.start().resume();
        idle(0);
        assertEquals(R.mipmap.ic_preview_audio_off, shadowOf(mic.getDrawable()).getCreatedFromResId());
    }

    /**
     * Counts entries in a camera folder; a folder that does not exist yet gives null from
     * listFiles and counts as 0.
     */
    private int files(String dir) {
        File[] files = new File(folder.getRoot(), dir).listFiles();
        return files == null ? 0 : files.length;
    }

    /**
     * Advances the main looper clock by the given seconds, running the delayed tasks that fall
     * due, then runs what they posted; idle(0) only drains current work.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
