/*
 * Exercises VideoPlaybackActivity under Robolectric on generated files: video writes filler bytes
 * with one $GPRMC sentence per second, and open registers every source as 60 s long with
 * ShadowMediaPlayer before it starts the activity from an intent. idle moves the main looper's
 * clock, so the player position and the once-a-second map updates advance together, and click
 * idles one second before each press. The tests cover delete, download and share for phone and
 * card files, the track on the Google and Baidu maps, the trim hand-off and the conversion of the
 * camera's online fixes. The card cases name a temp folder in lercenker.camera.dir and connect
 * UnifiedLink first.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.google.android.gms.maps.GoogleMap;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.common.entity.OnlineOriginalRMCInfo;
import com.pelveren.lercenker.common.entity.OnlineRMCInfo;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.map.XMapView;
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.reactivex.observers.TestObserver;
import unnamed.DownloadPaths;
import unnamed.FileUtils;
import unnamed.RMCInfoConverter;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackActivityTest {

    /**
     * Fixes start at LAT, LNG and move STEP degrees north each second, so second 59 sits at
     * 39.9087 + 59 × 0.0002 = 39.9205 while the longitude never changes.
     */
    private static final double LAT = 39.9087, LNG = 116.3975, STEP = 0.0002;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** (a) A local video plays; a camera video downloads to the download folder, then is deleted from the card. */
    @Test
    public void localVideoPlaysAndCameraVideoDownloadsThenDeletes() throws Exception {
        // Zero seconds: only the 300 filler bytes, no fixes.
        File local = video(temp.newFile("20240105_120000.mp4"), 0);
        VideoPlaybackActivity page = open(new FileDetail(local.getName(), false, null, true,
                local.getPath(), local.getPath(), false, "1024", 1)).get();
        VideoView player = page.findViewById(R.id.video_playback_videoview);
        assertTrue(player.isPlaying());
        assertEquals(local.getName(), text(page, R.id.video_playback_header_title));
        // A local-only video is deleted from the phone.
        deleteAndConfirm(page);
        // Deleting a phone-only copy removes the file, finishes the page and reports delete_event
        // in the result.
        assertFalse(local.exists());
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("delete_event", false));

        File card = temp.newFolder("card");
        // Same folder layout as the card path A:\\Normal\\ used below.
        File onCard = video(new File(card, "Normal/20240105_130000.mp4"), 20);
        System.setProperty("lercenker.camera.dir", card.getPath());
        TestObserver<Boolean> connected = new TestObserver<>();
        // assertValue(true) below needs exactly one emitted value, true, once the looper has run.
        UnifiedLink.getInstance().connect(page, connected);
        idle(0);
        connected.assertValue(true);
        // The expected download location: the download folder plus the card file's name.
        String target = DownloadPaths.videoDownloadDir + "/" + onCard.getName();
        ActivityController<VideoPlaybackActivity> camera = open(new FileDetail(onCard.getName(), true,
                "A:\\Normal\\" + onCard.getName(), false, target, "file://" + onCard.getPath(), false, "1024", 2));
        page = camera.get();
        assertTrue(((VideoView) page.findViewById(R.id.video_playback_videoview)).isPlaying());
        // The camera's online track of the card video is drawn.
        assertEquals(20, googleMap(page).getPolylines().get(0).getPoints().size());
        click(page, R.id.video_playback_file_download);
        // Polls for up to 50 × 100 ms; the real sleep lets work off the main thread progress, and
        // idling delivers its completion.
        for (int i = 0; i < 50 && !new File(target).exists(); i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertTrue(new File(target).exists());
        // Once the local copy exists, download is gone and share is shown.
        assertEquals(View.GONE, page.findViewById(R.id.video_playback_file_download).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_playback_file_share).getVisibility());
        click(page, R.id.video_playback_file_share);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // This delete removes the card file; the result carries RESULT_OK with delete_event and
        // also download_event, since the download happened on this same page.
        deleteAndConfirm(page);
        assertFalse(onCard.exists());
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(result.getBooleanExtra("delete_event", false));
        assertTrue(result.getBooleanExtra("download_event", false));
    }

    /** (b) The GPS track of a local video is drawn on Google with its markers, followed by playback, and redrawn on Baidu. */
    @Test
    public void trackFollowsPlaybackAndMovesToBaidu() throws Exception {
        // 60 s of fixes, one for each second of the 60 s the player is told the clip lasts.
        File local = video(temp.newFile("20240105_120000.mp4"), 60);
        VideoPlaybackActivity page = open(new FileDetail(local.getName(), false, null, true,
                local.getPath(), local.getPath(), false, "1024", 0)).get();
        // A file with fixes shows the map panel, and the track is drawn first on Google.
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_playback_map_panel).getVisibility());
        GoogleMap google = googleMap(page);
        List<com.google.android.gms.maps.model.LatLng> line = google.getPolylines().get(0).getPoints();
        assertEquals(60, line.size());
        // The drawn points are the fixes after ConverUtil.transform(1, 3), not the raw values;
        // index 59 is the last second, at 39.9205 before conversion.
        assertNear(ConverUtil.transform(1, 3, LAT + 59 * STEP, LNG), line.get(59).latitude, line.get(59).longitude);
        assertEquals(3, google.getMarkers().size());
        // The third marker sits exactly on the last point (tolerance 0); the first is the moving
        // position marker checked below.
        assertEquals(line.get(59).latitude, google.getMarkers().get(2).getPosition().latitude, 0);

        // The position marker is moved once a second to the point of the playing second.
        idle(10);
        int second = (int) (((VideoView) page.findViewById(R.id.video_playback_videoview)).getCurrentPosition() / 1000);
        double markerLat = google.getMarkers().get(0).getPosition().latitude;
        // The marker moves on a one-second tick, so at the moment of reading it may still show the
        // previous second's point; both points are accepted.
        assertTrue(second >= 9 && (markerLat == line.get(second).latitude || markerLat == line.get(second - 1).latitude));

        // Locate centres the map on the point of the playing second.
        click(page, R.id.video_playback_map_location);
        // click idled one more second before pressing, so the position is read again.
        second = (int) (((VideoView) page.findViewById(R.id.video_playback_videoview)).getCurrentPosition() / 1000);
        assertEquals(line.get(second).latitude, google.getCameraPosition().target.latitude, 1e-9);

        ViewGroup segments = page.findViewById(R.id.video_playback_map_switch);
        // Child 0 of the segment switch selects Baidu.
        segments.getChildAt(0).performClick();
        idle(0);
        BaiduMap baidu = ((com.baidu.mapapi.map.MapView) ((XMapView) page.findViewById(R.id.xmapview_baidu)).getMapView()).getMap();
        List<Overlay> overlays = baidu.getOverlays();
        // On Baidu the polyline is overlay 0 and the markers follow it, with the moving one at
        // index 1.
        Polyline baiduLine = (Polyline) overlays.get(0);
        assertEquals(60, baiduLine.getPoints().size());
        // Baidu points use transform(1, 2), a different target from Google's transform(1, 3); the
        // first point is the converted start fix.
        assertNear(ConverUtil.transform(1, 2, LAT, LNG), baiduLine.getPoints().get(0).latitude, baiduLine.getPoints().get(0).longitude);
        // The polyline plus the three markers Google also showed.
        assertEquals(4, overlays.size());
        idle(5);
        // 16 s of idling have passed since open (10, then 1 for the click, then 5), so second ≥ 14
        // shows the map switch did not restart playback.
        second = (int) (((VideoView) page.findViewById(R.id.video_playback_videoview)).getCurrentPosition() / 1000);
        markerLat = ((Marker) overlays.get(1)).getPosition().latitude;
        assertTrue(second >= 14 && (markerLat == baiduLine.getPoints().get(second).latitude
                || markerLat == baiduLine.getPoints().get(second - 1).latitude));

        // The trim screen gets the file and its GPS fixes.
        click(page, R.id.video_playback_header_cut);
        // Trim is started with the file and INFOS, the 60 parsed fixes.
        Intent trim = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(60, ((List<?>) trim.getSerializableExtra("INFOS")).size());
    }

    /** Which buttons a local, a camera, a camera-and-local and an event video show. */
    @Test
    public void buttonsFollowWhereTheFileIs() throws Exception {
        File local = video(temp.newFile("20240105_120000.mp4"), 0);
        int[] ids = {R.id.video_playback_file_download, R.id.video_playback_file_share,
                R.id.video_playback_file_delete, R.id.video_playback_header_cut};
        // download, share, delete, cut
        assertButtons(open(new FileDetail(local.getName(), false, null, true, local.getPath(),
                local.getPath(), false, "1024", 0)).get(), ids, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        // A card-only copy can be downloaded but not shared or cut.
        assertButtons(open(new FileDetail(local.getName(), true, "A:\\Normal\\x.mp4", false, local.getPath(),
                local.getPath(), false, "1024", 1)).get(), ids, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        // Card copy plus phone copy: share comes back, download goes, cut stays hidden.
        assertButtons(open(new FileDetail(local.getName(), true, "A:\\Normal\\x.mp4", true, local.getPath(),
                local.getPath(), false, "1024", 1)).get(), ids, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
        // An event-folder file keeps its delete slot INVISIBLE, which holds the layout space that
        // GONE would free.
        assertButtons(open(new FileDetail(local.getName(), true, "A:\\Event\\x.mp4", false, local.getPath(),
                local.getPath(), true, "1024", 1)).get(), ids, View.VISIBLE, View.GONE, View.INVISIBLE, View.GONE);
    }

    /** Leaving a camera video before its online track arrives: the late answer is dropped. */
    @Test
    public void leavingBeforeTheOnlineTrackArrives() throws Exception {
        File card = temp.newFolder("card");
        File onCard = video(new File(card, "Normal/20240105_130000.mp4"), 20);
        System.setProperty("lercenker.camera.dir", card.getPath());
        // Connected with the application context, since no page exists yet.
        UnifiedLink.getInstance().connect(RuntimeEnvironment.getApplication(), new TestObserver<>());
        idle(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class)
                .putExtra("file_info", new FileDetail(onCard.getName(), true, "A:\\Normal\\" + onCard.getName(),
                        false, null, "file://" + onCard.getPath(), false, "1024", 2));
        // Created and destroyed at once, before any resume, and the idle that follows delivers
        // anything still pending. There are no assertions: the test passes if neither step throws.
        Robolectric.buildActivity(VideoPlaybackActivity.class, intent).create().destroy();
        idle(0);
    }

    /** The camera's online track: N/E and S/W fixes in decimal degrees, invalid fixes left out. */
    @Test
    public void onlineTrackConvertsToDecimalDegrees() {
        OnlineOriginalRMCInfo info = new OnlineOriginalRMCInfo();
        info.setRmcInfos(Arrays.asList(
                rmc("120000.000", 3954.522, "N", 11623.85, "E", "A"),
                rmc("120001.000", 3354.0, "S", 15112.0, "W", "A"),
                rmc("120002.000", 3954.522, "N", 11623.85, "E", "V")));
        // Fixes are NMEA ddmm.mmmm: 3954.522 → 39 + 54.522/60 = 39.9087 and 11623.85 → 116 +
        // 23.85/60 = 116.3975; S and W negate, giving −33.9 and −151.2.
        List<OnlineRMCInfo> fixes = RMCInfoConverter.convert(info);
        // The third fix, with status V, is dropped.
        assertEquals(2, fixes.size());
        assertEquals(39.9087, fixes.get(0).getLatitude(), 1e-6);
        assertEquals(116.3975, fixes.get(0).getLongitude(), 1e-6);
        assertEquals(-33.9, fixes.get(1).getLatitude(), 1e-6);
        assertEquals(-151.2, fixes.get(1).getLongitude(), 1e-6);
        // The 12:00:01 fix reports second 1.
        assertEquals(1, fixes.get(1).getSecond());
        // An info with no fixes set converts to null, not to an empty list.
        assertEquals(null, RMCInfoConverter.convert(new OnlineOriginalRMCInfo()));
    }

    /** A reload keeps one track and the chosen map; a failed camera delete resumes where it was. */
    @Test
    public void reloadKeepsTrackAndFailedDeleteResumesAtPosition() throws Exception {
        File local = video(temp.newFile("20240105_120000.mp4"), 60);
        // The card path names a file that is not there, while the player opens the phone copy.
        VideoPlaybackActivity page = open(new FileDetail(local.getName(), true, "A:\\Normal\\none.mp4",
                false, local.getPath(), local.getPath(), false, "1024", 0)).get();
        ((ViewGroup) page.findViewById(R.id.video_playback_map_switch)).getChildAt(0).performClick();
        // Baidu is chosen before the delete, so the reload below can be checked for keeping that
        // choice.
        idle(20);
        VideoView player = page.findViewById(R.id.video_playback_videoview);
        long before = player.getCurrentPosition();
        assertTrue(before >= 19_000);

        // Not connected: the delete fails and the player reloads.
        deleteAndConfirm(page);
        // The failed delete leaves the page open, and the reloaded player resumes at or past the
        // earlier position rather than from the start.
        assertFalse(page.isFinishing());
        assertTrue(player.getCurrentPosition() >= before);
        BaiduMap baidu = ((com.baidu.mapapi.map.MapView) ((XMapView) page.findViewById(R.id.xmapview_baidu)).getMapView()).getMap();
        // Still four Baidu overlays and one 60-point line: the reload neither duplicated the track
        // nor went back to Google.
        assertEquals(4, baidu.getOverlays().size());
        assertEquals(60, ((Polyline) baidu.getOverlays().get(0)).getPoints().size());
    }

    private ActivityController<VideoPlaybackActivity> open(FileDetail detail) {
        // Created first so the download folder exists before the page opens.
        FileUtils.createDirectory(DownloadPaths.videoDownloadDir);
        String source = detail.getUrl();
        // ShadowMediaPlayer prepares only the data sources it has MediaInfo for; each source gets
        // 60 s and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class)
                .putExtra("current_position", 3).putExtra("file_info", detail);
        // setup runs create through resume; idle(0) then runs what those steps posted.
        ActivityController<VideoPlaybackActivity> controller = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    /** A file of filler bytes with one $GPRMC sentence a second, heading north. */
    private static File video(File file, int seconds) throws IOException {
        // Parent folders are made because card files go into a Normal subfolder that may not exist
        // yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[300]);
            for (int i = 0; i < seconds; i++) {
                double lat = LAT + i * STEP;
                // Time 12mmss: second 61 becomes 120101.000.
                String time = String.format(Locale.US, "12%02d%02d.000", i / 60, i % 60);
                // Degrees are written NMEA style: 39.9087 → 39 × 100 + 0.9087 × 60 = 3954.522, and
                // the fixed longitude 116.3975 → 11623.85.
                out.write(rmc(time, Math.floor(lat) * 100 + (lat - Math.floor(lat)) * 60, "N",
                        Math.floor(LNG) * 100 + (LNG - Math.floor(LNG)) * 60, "E", "A").getBytes());
                out.write(new byte[64]);
            }
        }
        return file;
    }

    private static String rmc(String time, double lat, String ns, double lng, String ew, String status) {
        // Zero-padded widths give ddmm.mmmm and dddmm.mmmm, for example 3954.5220 and 11623.8500;
        // status A marks a valid fix, V an invalid one.
        String body = String.format(Locale.US, "GPRMC,%s,%s,%09.4f,%s,%010.4f,%s,10.0,0.0,050124,,,A",
                time, status, lat, ns, lng, ew);
        // The NMEA checksum is the XOR of every character between '$' and '*', written as two
        // uppercase hex digits.
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format(Locale.US, "$%s*%02X\r\n", body, sum);
    }

    private static GoogleMap googleMap(Activity page) {
        // A one-element array is used because the lambda can only capture effectively final
        // locals; idle(0) delivers the callback, and assertNotNull fails if it never ran.
        GoogleMap[] map = new GoogleMap[1];
        ((com.google.android.gms.maps.MapView) ((XMapView) page.findViewById(R.id.xmapview_google)).getMapView())
                .getMapAsync(googleMap -> map[0] = googleMap);
        idle(0);
        assertNotNull(map[0]);
        return map[0];
    }

    /**
     * visibilities needs at least ids.length entries; the message names the index that failed.
     */
    private static void assertButtons(Activity page, int[] ids, int... visibilities) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals("button " + i, visibilities[i], page.findViewById(ids[i]).getVisibility());
        }
    }

    private static void assertNear(Coordinate expected, double latitude, double longitude) {
        assertEquals(expected.getLatitude(), latitude, 1e-6);
        assertEquals(expected.getLongitude(), longitude, 1e-6);
    }

    /**
     * Opens the delete dialog, confirms with its positive button and runs what the confirmation
     * posted; the cast fails if the latest dialog is not an androidx AlertDialog.
     */
    private static void deleteAndConfirm(Activity page) {
        click(page, R.id.video_playback_file_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static void click(Activity page, int id) {
        // Each click first advances one second, so pending one-second work runs and the playback
        // clock moves before the press.
        idle(1);
        page.findViewById(id).performClick();
        idle(0);
    }

    private static String text(Activity page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        // idleFor advances the looper's clock and runs the tasks due by then; with 0 it runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
