/*
 * Tests VideoTrimActivity under Robolectric on small generated files: writeVideo lays down an avc1
 * sample entry followed by NMEA sentences, and GPSParser's fixes from that file go to
 * VideoTrimActivity.start the way a calling activity would send them. open registers the clip
 * duration with ShadowMediaPlayer, builds trim from the recorded intent and idles one second.
 * openWithFrames also gives ShadowMediaMetadataRetriever a duration and one bitmap per second,
 * then waits for the thumbnail strip. Time moves only through idle, in 100 ms steps, with the
 * Choreographer paused. The controller field holds the latest activity so a test can tear it down
 * before opening another.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.gpsparser.GPSParser;
import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.android.base.logger.LogAdapter;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.view.SRGroupView;
import com.pelveren.lercenker.common.view.SpeedComponent;
import com.pelveren.lercenker.common.view.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.DownloadPaths;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<VideoTrimActivity> controller;

    /**
     * A stand-in mp4: an avc1 sample entry of 1280x720 and, for each second i of knots, a $GPRMC
     * sentence (speed knots[i], course courses[i]) and, with altitudes, a $GPGGA sentence.
     */
    public static File writeVideo(File file, float[] knots, float[] courses, float[] altitudes) throws IOException {
        // The first four bytes are the box size, 86, big-endian, and the next four are its type.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] entry = new byte[86];
        entry[3] = 86;
        System.arraycopy("avc1".getBytes(StandardCharsets.US_ASCII), 0, entry, 4, 4);
        entry[32] = 0x05;
        entry[34] = 0x02;
        entry[35] = (byte) 0xD0;
        out.write(entry);
        // With knots null, no sentences follow the entry; courses, and altitudes when given, need
        // at least knots.length values.
        for (int i = 0; knots != null && i < knots.length; i++) {
            // Both coordinates grow by ten ten-thousandths of a minute each second: i = 3 gives
            // 3100.0030,N,12100.0030,E.
            String position = String.format(Locale.US, "3100.%04d,N,12100.%04d,E", i * 10, i * 10);
            // Seconds use %02d, so the time stays six digits only up to i = 99.
            out.write(sentence(String.format(Locale.US, "GPRMC,1200%02d.00,A,%s,%.1f,%.1f,150124,,",
                    i, position, knots[i], courses[i])));
            if (altitudes != null) {
                // GGA fields: fix quality 1, 8 satellites, HDOP 0.9, then the altitude in metres.
                out.write(sentence(String.format(Locale.US, "GPGGA,1200%02d.00,%s,1,08,0.9,%.1f,M,0,M,,",
                        i, position, altitudes[i])));
            }
        }
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static byte[] sentence(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        // Each sentence follows two '.' bytes and carries the XOR checksum of its body as two
        // uppercase hex digits.
        return String.format(Locale.US, "..$%s*%02X\r\n", body, sum).getBytes(StandardCharsets.US_ASCII);
    }

    @Before
    public void setUp() {
        // The preview's playhead animator would otherwise move the clock on by itself.
        ShadowChoreographer.setPaused(true);
    }

    /** Opens trim as playback does, for a 20 s clip, and lets the player prepare and start. */
    private VideoTrimActivity open(File video) {
        return open(video, 20_000);
    }

    private VideoTrimActivity open(File video, int durationMs) {
        // MediaInfo(duration, 0): the player prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // A plain activity is the caller, so start's startActivityForResult is recorded, and its
        // intent, carrying the path and the fixes, opens trim.
        Activity playback = Robolectric.buildActivity(Activity.class).setup().get();
        VideoTrimActivity.start(playback, video.getPath(), GPSParser.parse(video.getPath(), 0));
        Intent intent = shadowOf(playback).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup();
        idle(1000);
        return controller.get();
    }

    /**
     * Opens trim on a clip of the given seconds with a decodable frame each second but the
     * undecodable one (-1: none), and waits for its thumbnail strip.
     */
    private VideoTrimActivity openWithFrames(File video, int seconds, int undecodable) throws InterruptedException {
        // Duration in milliseconds as a string; frames are keyed in microseconds, so second 5 is 5
        // 000 000.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        for (int second = 0; second < seconds; second++) {
            if (second != undecodable) {
                ShadowMediaMetadataRetriever.addFrame(video.getPath(), second * 1_000_000L, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            }
        }
        VideoTrimActivity activity = open(video, seconds * 1000);
        RecyclerView strip = activity.findViewById(R.id.video_trim_thumbnail_list);
        // Expected strip size: 20 seconds with second 10 undecodable gives 19.
        int thumbnails = undecodable < 0 ? seconds : seconds - 1;
        // Polls for up to 50 rounds; the real sleep lets thumbnail work outside the main looper
        // progress, and idling delivers it. A strip that is still short is left for the caller's
        // assertion.
        for (int wait = 0; wait < 50 && strip.getAdapter().getItemCount() < thumbnails; wait++) {
            Thread.sleep(100);
            idle(100);
        }
        return activity;
    }

    private static void idle(long ms) {
        // Steps of 100 ms let tasks due in between run in order; ms is rounded up to a whole step,
        // so 150 advances 200 and 0 runs nothing.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * n values starting at from, in steps of step: fill(20, 10, 1) is 10 to 29, and fill(20, 90,
     * 0) is twenty 90s.
     */
    private static float[] fill(int n, float from, float step) {
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = from + step * i;
        }
        return values;
    }

    @Test
    public void cutWritesTheRangeToANewFileInTheCutFolderAndSharesIt() throws Exception {
        // A dot inside the name: the extension is the part after the last one.
        File video = writeVideo(folder.newFile("2024_0115_120000.v2.mp4"), null, null, null);
        // A 20 s clip with every second decodable.
        VideoTrimActivity activity = openWithFrames(video, 20, -1);
        RecyclerView strip = activity.findViewById(R.id.video_trim_thumbnail_list);
        // one thumbnail a second
        assertEquals(20, strip.getAdapter().getItemCount());
        // No GPS fixes: no overlay switch.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.switch_sr).getVisibility());
        // The range starts as the whole clip, 00:00 to 00:20.
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.start_time_tv)).getText().toString());
        assertEquals("00:20", ((TextView) activity.findViewById(R.id.end_time_tv)).getText().toString());
        // The preview loops: past the range end it plays from the start again.
        idle(21_000);
        VideoView player = activity.findViewById(R.id.video_trim_player);
        assertTrue(player.isPlaying());
        // 21 s of idling passes the 20 s end by 1 s; a position below 3000 ms shows playback went
        // back to the start.
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() < 3000);

        File cutDir = new File(DownloadPaths.secondaryVideoDownloadDir);
        // Files already in the cut folder are remembered, so only this cut's output is counted;
        // the folder may not exist before the first cut.
        List<File> before = cutDir.exists() ? Arrays.asList(cutDir.listFiles()) : new ArrayList<>();

        activity.findViewById(R.id.video_trim_header_cut).performClick();

        File[] made = Arrays.stream(cutDir.listFiles()).filter(f -> !before.contains(f)).toArray(File[]::new);
        assertEquals(1, made.length);
        // The new name is digit groups of 4, 4 and 6 with .mp4, so the source's .v2 part is not
        // kept.
        assertTrue(made[0].getName(), made[0].getName().matches("\\d{4}_\\d{4}_\\d{6}\\.mp4"));
        // With no gauges, the output is byte-for-byte the source.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(made[0].toPath()));
        assertEquals(activity.getString(R.string.clip_video_edit_success), ShadowToast.getTextOfLatestToast());
        // The new file is handed to the media scanner, and the chooser is titled with its name.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(made[0].getPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(made[0].getName(), chooser.getStringExtra(Intent.EXTRA_TITLE));
    }

    /**
     * A second that cannot be decoded gets no thumbnail, a name with no dot is not cut, and a file
     * the retriever cannot read opens with no strip.
     */
    @Test
    public void undecodableSecondNameWithNoDotAndUnreadableFileAreHandled() throws Exception {
        File video = writeVideo(folder.newFile("2024_0115_140000"), null, null, null);
        VideoTrimActivity activity = openWithFrames(video, 20, 10);
        RecyclerView strip = activity.findViewById(R.id.video_trim_thumbnail_list);
        assertEquals(19, strip.getAdapter().getItemCount());
        activity.findViewById(R.id.video_trim_header_cut).performClick();
        // The dotless name ends in the failure toast.
        assertEquals(activity.getString(R.string.clip_video_edit_failed), ShadowToast.getTextOfLatestToast());
        // Torn down before trim opens again on another file.
        controller.pause().stop().destroy();

        File unreadable = writeVideo(folder.newFile("2024_0115_150000.mp4"), null, null, null);
        // The retriever throws for this file; plain open is used because no strip will fill.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable.getPath()), new IllegalArgumentException());
        activity = open(unreadable);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.video_trim_thumbnail_list)).getAdapter().getItemCount());
        assertTrue(((VideoView) activity.findViewById(R.id.video_trim_player)).isPlaying());
    }

    /** Scrolling the strip of a long clip moves the range by one second per thumbnail scrolled. */
    @Test
    public void scrollingTheStripMovesTheRangeByTheThumbnailsScrolled() throws Exception {
        File video = writeVideo(folder.newFile("2024_0115_130000.mp4"), null, null, null);
        VideoTrimActivity activity = openWithFrames(video, 120, -1);
        RecyclerView strip = activity.findViewById(R.id.video_trim_thumbnail_list);
        // One thumbnail is a sixtieth of the screen width.
        int thumb = activity.getResources().getDisplayMetrics().widthPixels / 60;
        strip.scrollBy(thumb * 20, 0);
        assertEquals("00:20", ((TextView) activity.findViewById(R.id.start_time_tv)).getText().toString());
        // Scrolling 20 thumbnails moves both ends by 20 s and keeps the 60 s range: 00:20 to 01:20
        // of the 120 s clip.
        assertEquals("01:20", ((TextView) activity.findViewById(R.id.end_time_tv)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void switchShowsTheGaugesAndTheSpeedGaugeFollowsThePlaybackSecond() throws Exception {
        // 20 fixes at 10 to 29 knots, course 90, and no altitude sentences.
        File video = writeVideo(folder.newFile("2024_0115_120000.mp4"), fill(20, 10, 1), fill(20, 90, 0), null);
        List<RMCInfo> infos = GPSParser.parse(video.getPath(), 0);
        VideoTrimActivity activity = open(video);
        Switch srSwitch = activity.findViewById(R.id.switch_sr);
        View gauges = activity.findViewById(R.id.sr_parent);
        assertEquals(View.VISIBLE, srSwitch.getVisibility());
        // Nine gauges once fixes exist.
        assertEquals(9, ((android.view.ViewGroup) gauges).getChildCount());

        srSwitch.setChecked(false);
        assertEquals(View.INVISIBLE, gauges.getVisibility());
        // Unchecking hides both the gauges and sr_group.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sr_group).getVisibility());
        srSwitch.setChecked(true);
        assertEquals(View.VISIBLE, gauges.getVisibility());

        VideoView player = activity.findViewById(R.id.video_trim_player);
        SpeedComponent speed = gauges.findViewById(SpeedComponent.ID);
        player.pause();
        // Paused while seeking to 7000 ms, then played for one second so the second-7 tick fires.
        player.seekTo(7000);
        player.play();
        idle(1000);
        // The second-7 tick shows the fix one sample back, the code's own offset.
        assertEquals(String.valueOf((int) infos.get(6).getSpeed()), drawnSpeed(speed));
        idle(2000);
        // Two seconds later, the second-9 tick shows index 8, the same one-back offset.
        assertEquals(String.valueOf((int) infos.get(8).getSpeed()), drawnSpeed(speed));
        // A reload prepares the player again: the range bar and the gauges are not added twice.
        player.reload();
        idle(1000);
        assertEquals(9, ((android.view.ViewGroup) gauges).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.video_trim_rangeseekbar_container)).getChildCount());
        controller.pause().stop().destroy();
    }

    private static String drawnSpeed(SpeedComponent speed) {
        // Draws the gauge on an off-screen 100×100 bitmap and returns the first text the shadow
        // canvas recorded, so the speed must be the first text drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        speed.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    @Test
    public void cutWithGaugesShownRunsTheBurnInToItsErrorAndPlaybackResumes() throws Exception {
        List<String> log = new ArrayList<>();
        // Records every message at every level, so the burn-in error line can be found.
        Logger.addLogAdapter(new LogAdapter() {
            @Override
            public boolean isLoggable(int level, String message) {
                return true;
            }

            @Override
            public void log(int level, String tag, String message) {
                log.add(message);
            }
        });
        File video = writeVideo(folder.newFile("2024_0115_120000.mp4"), fill(20, 10, 1), fill(20, 90, 0), null);
        VideoTrimActivity activity = open(video);

        activity.findViewById(R.id.video_trim_header_cut).performClick();
        // A progress dialog is up while the burn-in runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // One 100 ms step is enough for the burn-in to reach its error.
        idle(100);

        // The watermark stand-in finds no decoder here: the honest "unsupported device" error.
        String tips = activity.getString(R.string.unsupport_device);
        // The logged error carries detail -1 and the unsupported-device tips text.
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.contains("detail = -1 tips = " + tips)));
        assertEquals(activity.getString(R.string.clip_video_edit_failed), ShadowToast.getTextOfLatestToast());
        // On failure, the dialog is closed and the group leaves its processing state.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SRGroupView group = activity.findViewById(R.id.sr_group);
        assertFalse(group.processing);
        // A pause and resume after the failed cut leaves the player playing.
        controller.pause().resume();
        assertTrue(((VideoView) activity.findViewById(R.id.video_trim_player)).isPlaying());
    }
}
