/*
 * Checks the splash flow end to end under Robolectric. Creating WelcomeActivity must start
 * UpdateService at once. After the rest of the lifecycle, a HomeActivity intent must appear
 * between 2 and 5 seconds later in wall-clock time, and the splash must be finishing. A
 * HomeActivity built from that intent must open with the file tab checked and
 * FileManagerContainerFragment as its first fragment.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.main.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void splashStartsTheUpdateServiceAndOpensHomeTwoSecondsLaterOnTheFileTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).create();
        // Checked right after create() alone, so the service must be started in onCreate, before
        // the splash is shown.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        long started = System.nanoTime();
        splash.start().postCreate(null).resume().visible();

        Intent home = null;
        // Polls every 50 ms. If nothing opens within 5 s, elapsedMs reaches 5000 and the assertion
        // below fails with its message before home is used.
        while (home == null && System.nanoTime() - started < 5_000_000_000L) {
            Thread.sleep(50);
            home = shadowOf(app).getNextStartedActivity();
        }
        long elapsedMs = (System.nanoTime() - started) / 1_000_000;
        assertTrue("opened after " + elapsedMs + " ms", elapsedMs >= 2000 && elapsedMs < 5000);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        splash.pause().stop();
        // Nothing in the test calls finish(), so the splash must finish itself when it opens home.
        assertTrue(splash.get().isFinishing());
        // Built from the very intent the splash sent, so these checks test what that intent leads
        // to.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.home_tab_file)).isChecked());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof FileManagerContainerFragment);
    }
}
