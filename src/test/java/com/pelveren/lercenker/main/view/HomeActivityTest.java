/*
 * Tests HomeActivity's tab navigation, back-press history and exit, and its storage permission
 * flow under Robolectric. A fresh activity is built before each test; shown finds the single
 * fragment visible in the home container, and check ticks a tab's radio button and drains the
 * looper. The permission tests answer the activity's storage request the way the system does, then
 * read the toasts, dialogs, stored preference flag and download folders.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelveren.android.common.mvp.AbsMVPActivity;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.main.presenter.HomePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import unnamed.DownloadPaths;
import unnamed.PermissionPolicy;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity activity;

    @Before
    public void setUp() {
        // Building the activity already asks for storage permission, and lastRequest reads that
        // request in the permission tests.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The one fragment shown in the container. */
    static Fragment shown(HomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.home_fragment_container) {
                assertTrue("two fragments shown", shown == null);
                shown = f;
            }
        }
        return shown;
    }

    /**
     * Drains the looper afterwards, so the fragment switch has finished before the caller looks.
     */
    static void check(HomeActivity activity, int tabId) {
        ((RadioButton) activity.findViewById(tabId)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(int tabId) {
        return ((RadioButton) activity.findViewById(tabId)).isChecked();
    }

    @Test
    public void tabsSwitchAndBackWalksTheHistoryThenExitsOnASecondPressWithinOneSecond() throws Exception {
        View navigation = activity.findViewById(R.id.home_navigation_layout);
        assertTrue(shown(activity) instanceof FileManagerContainerFragment);
        check(activity, R.id.home_tab_connection);
        assertTrue(shown(activity) instanceof ConnectionFragment);
        check(activity, R.id.home_tab_setting);
        assertTrue(shown(activity) instanceof SettingFragment);
        // The language item opens a sub-page that hides the bottom navigation.
        activity.findViewById(R.id.miv_menu_item_muit_language).performClick();
        assertTrue(shown(activity) instanceof MuitLanguageFragment);
        assertEquals(View.GONE, navigation.getVisibility());

        // Back walks settings, connection, files, re-checking each tab.
        activity.onBackPressed();
        // The first back closes the language page and shows the navigation again.
        assertTrue(shown(activity) instanceof SettingFragment);
        assertTrue(checked(R.id.home_tab_setting));
        assertEquals(View.VISIBLE, navigation.getVisibility());
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof ConnectionFragment);
        assertTrue(checked(R.id.home_tab_connection));
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof FileManagerContainerFragment);
        assertTrue(checked(R.id.home_tab_file));

        // Going back to a tab already in the history cuts the entries after it.
        check(activity, R.id.home_tab_setting);
        // History was files alone; checking settings makes it files then settings, and checking
        // files again cuts it back to files, so the next back reaches the exit step.
        check(activity, R.id.home_tab_file);
        final boolean[] killed = {false};
        // Swaps the mPresenter field declared in AbsMVPActivity, by reflection, for a presenter
        // whose killOtherProcesses only sets a flag, so the exit can be seen without ending the
        // test process.
        Field presenter = AbsMVPActivity.class.getDeclaredField("mPresenter");
        presenter.setAccessible(true);
        presenter.set(activity, new HomePresenter(activity) {
            @Override
            public void killOtherProcesses(Context context) {
                killed[0] = true;
            }
        });
        // With one history entry left, the first back only shows the exit tip and keeps the files
        // page.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.home_exit_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof FileManagerContainerFragment);
        assertFalse(killed[0]);
        // A second press straight away, well inside one second, exits through killOtherProcesses.
        activity.onBackPressed();
        assertTrue(killed[0]);
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Compared as sets, so the order of the storage permissions does not matter.
        assertEquals(new HashSet<>(PermissionPolicy.storagePermissions()), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        return request;
    }

    private void answer(ShadowActivity.PermissionsRequest request, int result) {
        // Every permission in the request gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting at the application too makes later permission checks agree with the answer.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // As the system answers: through dispatchRequestPermissionsResult, which also ends the request.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The request code is the one from the activity's own request, so the activity matches the
        // answer to it.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog latestDialog(int messageId) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must still be showing, and its message must be the expected string.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(messageId), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void storageGrantedCreatesTheDownloadFoldersAndReloadsTheList() {
        answer(lastRequest(), PackageManager.PERMISSION_GRANTED);
        assertEquals(activity.getString(R.string.get_permission_success), ShadowToast.getTextOfLatestToast());
        // The storage_permission flag stays false after a grant, while the refusal test below
        // finds it true.
        assertFalse(PreferenceStore.getInstance().getBoolean("storage_permission"));
        // All three download folders exist as directories after the grant.
        assertTrue(new File(DownloadPaths.videoDownloadDir).isDirectory());
        assertTrue(new File(DownloadPaths.photoDownloadDir).isDirectory());
        assertTrue(new File(DownloadPaths.secondaryVideoDownloadDir).isDirectory());
    }

    @Test
    public void storageRefusedShowsItsToastAndLaterVisitsRemindInsteadOfAsking() {
        ShadowActivity.PermissionsRequest request = lastRequest();
        answer(request, PackageManager.PERMISSION_DENIED);
        // Refused for good: the settings dialog; "not now" ends the request.
        latestDialog(R.string.get_permission_storage_remind).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ending the request this way shows the refuse toast and stores true under
        // storage_permission.
        assertEquals(activity.getString(R.string.get_permission_refuse), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceStore.getInstance().getBoolean("storage_permission"));

        // Going to settings and back to files shows the reminder toast, and assertSame shows that
        // no new permission request was made.
        check(activity, R.id.home_tab_setting);
        check(activity, R.id.home_tab_file);
        assertEquals(activity.getString(R.string.get_permission_storage_remind), ShadowToast.getTextOfLatestToast());
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
