package com.pelveren.lercenker.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.pelveren.lercenker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    /** The footer stays while the seek bar is dragged; letting go seeks there and hides it 5 s later. */
    @Test
    public void seekBarDragHoldsFooterThenSeeksAndHidesIt() {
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
        assertEquals(60, seekBar.getMax());

        videoView.onStartTrackingTouch(seekBar);
        seekBar.setProgress(42);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, footer.getVisibility());

        videoView.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of(42_000L), seeks);
        assertEquals(View.VISIBLE, footer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, footer.getVisibility());
    }
}
