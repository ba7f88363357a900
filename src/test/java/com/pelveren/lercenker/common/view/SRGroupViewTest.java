/*
 * Tests the overlay view group and its gauges on tracks made by writing a test video with
 * per-second speed, course and altitude, then parsing the fixes back. The tests cover turn
 * detection from runs of heading changes and the playback ticker stopping when nothing plays. They
 * also cover the acceleration gauge's value, the end-of-route report's totals, and how burning the
 * overlay into a clip narrows the gauges' fixes to that clip and restores them afterwards.
 */
package com.pelveren.lercenker.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.pelveren.android.base.gpsparser.GPSParser;
import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.lercenker.common.entity.TurnEntity;
import com.pelveren.lercenker.main.view.VideoTrimActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LanguageManager;

@RunWith(RobolectricTestRunner.class)
public class SRGroupViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built as a field initializer; JUnit makes a new instance for each test, so each test gets
     * its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private List<RMCInfo> fixes(float[] knots, float[] courses, float[] altitudes) throws Exception {
        // Each array holds one value per second of video; a null altitude array is passed straight
        // to the writer.
        File video = VideoTrimActivityTest.writeVideo(folder.newFile(), knots, courses, altitudes);
        return GPSParser.parse(video.getPath(), 0);
    }

    @Test
    public void turnsAreRunsOfHeadingChangesOfThirtyDegreesOrMore() throws Exception {
        // right 90 (1..4), left 60 (6..8), no heading at 10, right 60 across north (12..14), a 20 degree bend (16..18)
        float[] courses = {10, 11, 41, 71, 101, 102, 103, 73, 43, 44, 0, 350, 351, 21, 51, 52, 53, 63, 73, 74};
        SRGroupView group = new SRGroupView(activity, null);
        // A new float array gives all-zero speeds, so only the courses shape the turns.
        group.setRmcInfos(fixes(new float[courses.length], courses, null));

        List<String> turns = new ArrayList<>();
        for (TurnEntity turn : group.turns) {
            turns.add(turn.getStartPosition() + ".." + turn.getEndPosition() + ":" + turn.getTurnMode());
        }
        // Runs span from the fix before the first large change to the last fix after it:
        // 11→41→71→101 is 1..4. Mode 5 marks right turns and mode 2 the left one, and 351→21
        // across north counts as +30. The 10° steps of 16..18 and the jumps into and out of the
        // missing heading at 10 form no run.
        assertEquals(Arrays.asList("1..4:5", "6..8:2", "12..14:5"), turns);
        // Another track without turns leaves none of the first track's.
        group.setRmcInfos(fixes(new float[3], new float[3], null));
        assertEquals(0, group.turns.size());
    }

    @Test
    public void theTickerStopsItselfWhenPlaybackIsPaused() {
        VideoView player = new VideoView(activity).initPlayer();
        SRGroupView group = new SRGroupView(activity, null);
        group.setPlayerView(player);
        group.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two idle seconds with nothing playing, no task is left queued; the shadow looper
        // reports Duration.ZERO when nothing is scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void accelerationGaugeShowsZeroAfterAChange() throws Exception {
        AcceleratedComponent gauge = new AcceleratedComponent(activity);
        // Speeds of 10, 20 and 20 knots: the one-second step from 10 to 20 knots is 10 knots ≈
        // 5.14 m/s², and the step after it is 0.
        gauge.setInfos(fixes(new float[]{10, 20, 20}, new float[3], null));
        gauge.loadInfos();
        List<String> shown = new ArrayList<>();
        for (int position = 1; position < 3; position++) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            gauge.setPosition(position);
            gauge.drawContent(canvas, gauge.modeFull);
            // The first text drawn in full mode is the gauge's value.
            shown.add(shadowOf(canvas).getDrawnTextEvent(0).text);
        }
        assertEquals(Arrays.asList("5.14", "0.00"), shown);
    }

    @Test
    public void routeReportCountsTurnsSpeedUpsBrakesHeightDistanceAndDuration() throws Exception {
        float[] knots = {10, 20, 15, 25, 20, 18, 16, 14, 12, 10};
        float[] altitudes = {5, 6, 7, 40, 8, 9, 10, 11, 12, 13};
        List<RMCInfo> infos = fixes(knots, new float[10], altitudes);
        List<TurnEntity> turns = new ArrayList<>();
        // Seven turns of modes 1 to 6, plus one more of mode 5. The report counts 2 left and 3
        // right, so two of these modes count as neither.
        for (int mode : new int[]{1, 2, 3, 4, 5, 6, 5}) {
            TurnEntity turn = new TurnEntity();
            turn.setTurnMode(mode);
            turns.add(turn);
        }
        // Language 1 gives the English labels that the assertion expects.
        LanguageManager.getInstance().setLanguage(1);
        LanguageManager.getInstance().applyLanguage(activity);
        RouteReportComponent report = new RouteReportComponent(activity);
        report.setInfos(infos);
        report.setTurns(turns);
        report.onResourcesChanged();
        // The report appears three fixes before the end and shows one more item each frame.
        report.setPosition(infos.size() - 3);
        report.prepare();
        report.setPosition(infos.size() - 2);
        report.setFrameIndex(7);
        // Frame index 7, with one more item shown per frame, is enough to show all seven items.
        report.prepare();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        report.drawContent(canvas, report.modeCompact);

        ShadowCanvas shadow = shadowOf(canvas);
        List<String> values = new ArrayList<>();
        // Texts are drawn in label-and-value pairs, so each odd index is paired with the draw just
        // before it.
        for (int i = 1; i < shadow.getTextHistoryCount(); i += 2) {
            values.add(shadow.getDrawnTextEvent(i - 1).text + "=" + shadow.getDrawnTextEvent(i).text);
        }
        assertEquals(Arrays.asList("Left turns=2 times", "Right turns=3 times", "Speed-ups=2 times",
                "Brakes=1 times", "Highest point=40.0 m", "Distance=21 m", "Duration=10 s"), values);

        // A track with no fixes gives no report.
        report.setInfos(new ArrayList<>());
        // With an empty track, onResourcesChanged must complete without throwing; nothing is
        // asserted.
        report.onResourcesChanged();
    }

    @Test
    public void burnInGivesTheGaugesTheClipsFixes() throws Exception {
        float[] knots = new float[10];
        // one right turn over seconds 5..7
        float[] courses = {10, 11, 12, 13, 14, 15, 55, 95, 96, 97};
        List<RMCInfo> infos = fixes(knots, courses, null);
        SRGroupView group = new SRGroupView(activity, null);
        RelativeLayout gauges = new RelativeLayout(activity);
        group.setSRParentView(gauges);
        group.setRmcInfos(infos);
        group.addAllComponents();
        BaseSRComponent speed = gauges.findViewById(SpeedComponent.ID);

        // The arguments are the cut file, the output path, and the clip's first and end seconds;
        // the gauges then hold fixes 2 up to 5, end excluded.
        group.processWaterMark(folder.newFile("a_cut.mp4").getPath(), folder.getRoot() + "/a.mp4", 2, 5);
        assertEquals(infos.subList(2, 5), speed.getInfos());
        group.processWaterMark(folder.newFile("b_cut.mp4").getPath(), folder.getRoot() + "/b.mp4", 4, 15);
        // An end of 15 on a 10-fix track is clamped to the track's end, giving fixes 4 to 9.
        assertEquals(infos.subList(4, 10), speed.getInfos());
        // The clip's turn counts from the clip's first second.
        assertEquals(1, speed.getTurns().size());
        // The turn at seconds 5..7 (15→55→95) is moved back by the clip's start of 4, so it begins
        // at 1.
        assertEquals(1, speed.getTurns().get(0).getStartPosition());
        // The stand-in cannot read these files: after the error the gauges have all fixes again.
        shadowOf(Looper.getMainLooper()).idle();
        // Running the main looper delivers the failure, after which the gauges get back the very
        // same list object, and the turn starts at 5 again.
        assertSame(infos, speed.getInfos());
        assertEquals(5, speed.getTurns().get(0).getStartPosition());
    }
}
