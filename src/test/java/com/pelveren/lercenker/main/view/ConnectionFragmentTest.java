/*
 * Exercises HomeActivity's connection tab under Robolectric, using the CameraDevice folder
 * property to decide whether a camera answers. Each test builds the activity, opens the connection
 * tab and connects, then reads the tip title's visibility and the activities the host started. A
 * cleared property means no camera is found; a temporary folder means a camera that answers.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelveren.android.corebase.unifiedlink.device.CameraDevice;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.application.LercenkerApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home page's connection tab: connect opens the preview when the camera answers, and shows
 * the tips again when it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFragmentTest {

    /**
     * Its root serves as the camera folder, and the rule makes a new one for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void connectOpensThePreviewOrShowsTheTips() {
        // Cleared so that a value left by an earlier test cannot make the camera answer.
        System.clearProperty(CameraDevice.PROPERTY_DIR);
        HomeActivity host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.home_tab_connection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the home page's own storage permission request
        shadowOf(host).getNextStartedActivity();
        View tipTitle = host.findViewById(R.id.tv_tip_title);
        View connect = host.findViewById(R.id.iv_connect);

        // no camera folder: the camera is not found and the tips show again
        connect.performClick();
        // The tips hide as soon as connect is clicked, before the looper has run the connection
        // attempt.
        assertEquals(View.GONE, tipTitle.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the failed attempt has been processed, the tips show again and nothing has been
        // started.
        assertEquals(View.VISIBLE, tipTitle.getVisibility());
        assertNull(shadowOf(host).getNextStartedActivity());

        System.setProperty(CameraDevice.PROPERTY_DIR, folder.getRoot().getPath());
        connect.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a camera present, connect opens PreviewActivity with a forced target work mode of
        // 1.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(true, intent.getBooleanExtra(PreviewActivity.EXTRA_FORCE_WORK_MODE, false));
        assertEquals(1, intent.getIntExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, 0));
        // The tips stay hidden after a successful connect.
        assertEquals(View.GONE, tipTitle.getVisibility());
    }

    @Test
    public void eachVisitToTheTabConnectsOnce() {
        System.setProperty(CameraDevice.PROPERTY_DIR, folder.getRoot().getPath());
        // Here visiting the tab alone starts a preview, with no click on connect; the foreground
        // flag is set before the activity is built.
        LercenkerApplication.appForeground = true;
        HomeActivity host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        host.findViewById(R.id.home_tab_connection).performClick();
        assertEquals(1, previews(host));
        host.findViewById(R.id.home_tab_file).performClick();
        host.findViewById(R.id.home_tab_connection).performClick();
        // previews pops each intent it reads, so this second 1 counts only the new visit: one
        // preview per visit, neither none nor two.
        assertEquals(1, previews(host));
    }

    @Test
    public void leavingBeforeTheCameraAnswersOpensNothing() {
        System.setProperty(CameraDevice.PROPERTY_DIR, folder.getRoot().getPath());
        // The controller is kept so that the activity can be taken down in the middle of the
        // attempt.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity host = controller.get();
        host.findViewById(R.id.home_tab_connection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the intents started while building the activity and opening the tab, so only what
        // the connect click causes is checked.
        shadowOf(host).clearNextStartedActivities();
        host.findViewById(R.id.iv_connect).performClick();
        // Pausing, stopping and destroying before the looper drains means the camera answers after
        // the page is gone, and that answer must start nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Drains the looper, then pops every started intent and counts those aimed at PreviewActivity;
     * intents without a component are skipped. The queue is empty afterwards, so a later call
     * counts only new starts.
     */
    private static int previews(HomeActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        int previews = 0;
        for (Intent intent; (intent = shadowOf(host).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && PreviewActivity.class.getName().equals(intent.getComponent().getClassName())) {
                previews++;
            }
        }
        return previews;
    }
}
