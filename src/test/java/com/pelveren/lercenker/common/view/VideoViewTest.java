/*
 * Exercises the video player view against Robolectric's shadow media player, which gets each path
 * registered with a 60 s duration before use. Each test builds the view in a plain activity and
 * chooses features such as the footer, reload or gestures before initPlayer. It then sets the data
 * source, prepares asynchronously and idles the main looper to finish preparing. Time moves only
 * when the paused looper is idled, so delays such as the footer hiding are checked by idling for
 * exact spans.
 */
package com.pelveren.lercenker.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.pelveren.lercenker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    /** The footer stays while the seek bar is dragged; letting go seeks there and hides it 5 s later. */
    @Test
    public void seekBarDragHoldsFooterThenSeeksAndHidesIt() {
        // The arguments are a 60 000 ms duration and a 0 ms preparation delay, so prepareAsync
        // completes as soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/data/clip.mp4"),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView videoView = new VideoView(activity);
        activity.setContentView(videoView);
        List<Long> seeks = new ArrayList<>();
        videoView.setFooterEnabled(true).initPlayer();
        videoView.setOnSeekCompleteListener(mp -> seeks.add(mp.getCurrentPosition()));
        videoView.setDataSource("/data/clip.mp4");
        videoView.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        View footer = videoView.findViewById(R.id.videoview_footer_container);
        SeekBar seekBar = videoView.findViewById(R.id.videoview_footer_ctrl_progress);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The bar counts in seconds, so a 60 000 ms clip gives a maximum of 60.
        assertEquals(60, seekBar.getMax());

        videoView.onStartTrackingTouch(seekBar);
        seekBar.setProgress(42);
        // Six seconds with the drag still held is longer than the 5 s hide delay, yet the footer
        // must stay shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, footer.getVisibility());

        // Letting go seeks to 42 s (42 000 ms) and starts the hide timer: the footer is still
        // shown 4 s later and hidden 6 s after release.
        videoView.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of(42_000L), seeks);
        assertEquals(View.VISIBLE, footer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, footer.getVisibility());
    }

    /** After a landscape round trip the picture fills the portrait view again, not the landscape width. */
    @Test
    public void portraitRestoresTheSurfaceAfterLandscape() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/data/wide.mp4"),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Every player made in this test reports a 1280×720 video through the shadow's private
        // fields, set by reflection. The listener is cleared in finally so that later tests get
        // the default size.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            VideoView videoView = new VideoView(activity);
            activity.setContentView(videoView);
            videoView.initPlayer();
            videoView.setDataSource("/data/wide.mp4");
            videoView.prepareAsync();
            shadowOf(Looper.getMainLooper()).idle();
            View surface = videoView.findViewById(R.id.videoview_surface);

            videoView.onLandscapeOrientation();
            assertEquals(true, surface.getLayoutParams().width > 0);
            videoView.onPortraitOrientation();
            // -1 is MATCH_PARENT, so portrait sets the width back to fill the view rather than
            // keeping the landscape pixel width.
            assertEquals(-1, surface.getLayoutParams().width);
        } finally {
            ShadowMediaPlayer.setCreateListener(null);
        }
    }

    /** A play tapped while a reloaded player prepares does nothing. */
    @Test
    public void playWhileAReloadPreparesIsIgnored() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/data/again.mp4"),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView videoView = new VideoView(activity);
        activity.setContentView(videoView);
        List<String> plays = new ArrayList<>();
        videoView.setReloadEnabled(true).initPlayer();
        videoView.setOnPlayListener(() -> plays.add("play"));
        videoView.setDataSource("/data/again.mp4");
        videoView.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();

        // reload starts a new preparation, and play is called before the looper runs, so the tap
        // arrives while the player is still preparing.
        videoView.reload();
        videoView.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), plays);
        assertEquals(false, videoView.isPlaying());
    }

    /** In landscape a leftward swipe seeks back, also a second before the end; a one-step swipe does not seek. */
    @Test
    public void swipeLeftNearTheEndSeeksBack() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/data/end.mp4"),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView videoView = new VideoView(activity);
        activity.setContentView(videoView);
        List<Long> seeks = new ArrayList<>();
        videoView.setGestureEnabled(true).initPlayer();
        videoView.setOnSeekCompleteListener(mp -> seeks.add(mp.getCurrentPosition()));
        videoView.setDataSource("/data/end.mp4");
        videoView.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        // Puts playback one second before the end; the record of this seek is then cleared.
        videoView.seekTo(59_000);
        shadowOf(Looper.getMainLooper()).idle();
        seeks.clear();
        videoView.onLandscapeOrientation();

        long t = SystemClock.uptimeMillis();
        // A down, one move and an up, sent before the view has a size: a one-step swipe must not
        // seek.
        videoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 100, 0));
        videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), seeks);

        // Gives the view its 800 px width, which the swipe distance is measured against.
        videoView.layout(0, 0, 800, 400);
        t += 1000;
        // Three moves of 30 px each, 90 px to the left in all.
        float[] xs = {100, 70, 40, 10};
        for (int i = 0; i < xs.length; i++) {
            videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, xs[i], 100, 0));
        }
        videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 100, 0));
        // 59 000 ms × 90 / 800 ≈ 6 637 ms, and the expected 53 000 is 59 000 − 6 000, so the seek
        // goes back by whole seconds.
        shadowOf(Looper.getMainLooper()).idle();
        // 90 px of 800 back, of the 59 s behind: 6 s.
        assertEquals(List.of(53_000L), seeks);
    }
}
