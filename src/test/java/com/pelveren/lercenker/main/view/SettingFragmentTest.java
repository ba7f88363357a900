/*
 * Checks HomeActivity's settings tab: the cache row's size text, clearing the cache, and a
 * language choice applied when leaving the language screen. The IO scheduler is swapped for
 * trampoline before each test, so background sizing and deleting run inline on the calling thread
 * and one looper drain shows the result. RxJavaPlugins is reset afterwards. openSettings keeps the
 * controller so the language test can fetch the activity it recreates.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelveren.lercenker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import unnamed.LanguageManager;

/** The settings tab and the screens it opens: cache, language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SettingFragmentTest {

    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        // Trampoline runs io work at once on the calling thread instead of on a pool.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Selects the settings tab through HomeActivityTest.check and keeps the controller for later
     * lookups.
     */
    private HomeActivity openSettings() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        HomeActivityTest.check(activity, R.id.home_tab_setting);
        return activity;
    }

    /**
     * Drains the looper first so a pending refresh of the row is shown before it is read.
     */
    private static String content(HomeActivity activity, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(itemId).findViewById(R.id.menu_item_view_content)).getText().toString();
    }

    @Test
    public void theCacheSizeShowsAndClearingTheCacheShowsTheNewSize() throws Exception {
        // A separate activity is built only to reach the app's cache directory before the settings
        // open.
        File cached = new File(Robolectric.setupActivity(HomeActivity.class).getCacheDir(), "thumbs/a.jpg");
        cached.getParentFile().mkdirs();
        // 3072 bytes is 3 × 1024, shown as 3.0 KB.
        Files.write(cached.toPath(), new byte[3072]);
        HomeActivity activity = openSettings();
        assertEquals("3.0 KB", content(activity, R.id.miv_menu_item_clear_cache));
        // The items' 16dp margins are laid out in pixels (32 at xhdpi).
        TextView title = activity.findViewById(R.id.miv_menu_item_clear_cache).findViewById(R.id.menu_item_view_title);
        // 16dp × 2 at xhdpi gives 32 px.
        assertEquals(32, ((RelativeLayout.LayoutParams) title.getLayoutParams()).leftMargin);
        TextView size = activity.findViewById(R.id.miv_menu_item_clear_cache).findViewById(R.id.menu_item_view_content);
        assertEquals(32, ((RelativeLayout.LayoutParams) size.getLayoutParams()).rightMargin);

        activity.findViewById(R.id.miv_menu_item_clear_cache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.set_confirm_dialog_message_clear_cache),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // With trampoline, clearing and re-sizing finish inline, so the row reads 0 B after one
        // drain.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("0 B", content(activity, R.id.miv_menu_item_clear_cache));
        assertFalse(cached.exists());
    }

    @Test
    public void aLanguageChosenIsAppliedOnBackAndTheScreensAreRecreatedInIt() {
        HomeActivity activity = openSettings();
        RadioButton settingTab = activity.findViewById(R.id.home_tab_setting);
        assertEquals("设置", settingTab.getText().toString());
        activity.findViewById(R.id.miv_menu_item_muit_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.miv_menu_item_english).performClick();
        // The choice is stored right away, before the screen is left.
        assertEquals(2, LanguageManager.getInstance().getLanguage());

        // Leaving the language screen applies the choice: the stored value becomes 1 and the
        // activity is recreated, which controller.get() then returns.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LanguageManager.getInstance().getLanguage());
        HomeActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        // The recreated activity shows its tab text in the applied language.
        assertEquals("Settings", ((RadioButton) recreated.findViewById(R.id.home_tab_setting)).getText().toString());
        // The tabs keep their checked state across the recreate, so the settings come back.
        assertTrue(HomeActivityTest.shown(recreated) instanceof SettingFragment);
        assertEquals("Language", ((TextView) recreated.findViewById(R.id.miv_menu_item_muit_language)
                .findViewById(R.id.menu_item_view_title)).getText().toString());
    }
}
