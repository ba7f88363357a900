/*
 * Tests the home presenter's update notices and storage-permission flow through a view that
 * records each callback as a string. Updates arrive as UpdateInfo posts on a shared event bus.
 * setUp posts null first, replacing whatever update an earlier test left on the bus, and tearDown
 * stops observing after each test. Permission answers go back the way the system delivers them,
 * through dispatchRequestPermissionsResult. The reason dialog is answered by clicking its button.
 */
package com.pelveren.lercenker.main.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FileEventBus;
import unnamed.HomeContract;
import unnamed.PermissionPolicy;
import unnamed.PreferenceStore;

/** The rules the home screen rests on: which update is news, and where a storage request ends. */
@RunWith(RobolectricTestRunner.class)
public class HomePresenterTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Events are kept in arrival order, so the assertions check both which callbacks ran and their
     * order.
     */
    private final HomeContract.View view = new HomeContract.View() {
        @Override
        public void onPermissionEvent(String event) {
            events.add(event);
        }

        @Override
        public void onVersionChecked(boolean updated) {
            events.add("version " + updated);
        }
    };
    private AppCompatActivity activity;
    private HomePresenter presenter;

    @Before
    public void setUp() {
        FileEventBus.getInstance().post((UpdateInfo) null);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        presenter = new HomePresenter(view);
    }

    @After
    public void tearDown() {
        presenter.stopObservingUpdates(activity);
    }

    /**
     * Builds the smallest update that works: a version name and a Chinese detail, which the
     * presenter stores.
     */
    private static void post(String version) {
        UpdateInfo info = new UpdateInfo();
        info.setData(new UpdateInfo.DataBean());
        info.getData().setVersionName(version);
        info.getData().setDetailZH("更快");
        FileEventBus.getInstance().post(info);
    }

    @Test
    public void onlyAVersionNewerThanTheLastNoticeIsNews() {
        presenter.observeUpdates(activity);
        // Until the first storage request the notices are held back.
        post("1.0.9");
        assertTrue(events.isEmpty());
        // The held notice adds no entry of its own: the three events asserted below match the
        // three posts that follow.
        presenter.requestStoragePermission(activity);

        post("1.0.10");
        post("1.0.10");
        // "1.0.9" sorts after "1.0.10" as text, but is older.
        post("1.0.9");
        // Versions compare part by part as numbers. 1.0.10 is news, the same version again is not,
        // and 1.0.9 is older.
        assertEquals(Arrays.asList("version true", "version false", "version false"), events);
        // Only news is stored, so the preferences keep 1.0.10 with its detail and the new-version
        // flag.
        assertEquals("1.0.10", PreferenceStore.getInstance().getString("new_version_number"));
        assertEquals("更快", PreferenceStore.getInstance().getString("detail_ZH"));
        assertTrue(PreferenceStore.getInstance().getBoolean("has_new_version"));
    }

    private ShadowActivity.PermissionsRequest answerStorageRequest(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must cover exactly the storage permission set.
        assertEquals(PermissionPolicy.storagePermissions().size(), request.requestedPermissions.length);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The shadow application is also granted the permissions, so later permission checks
            // agree with this answer.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // As the system answers: dispatchRequestPermissionsResult also ends the request.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
        // Idling runs whatever the presenter posts in reply, such as showing the reason dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private void answerDialog(int messageId, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks that the latest dialog shows the expected message before its button is pressed.
        assertEquals(activity.getString(messageId), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRefusalWhileTheSystemMayStillAskExplainsOnceAndAsksAgain() {
        // The system may still ask, so a refusal leads to the reason dialog instead of ending the
        // request.
        for (String permission : PermissionPolicy.storagePermissions()) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        presenter.requestStoragePermission(activity);
        ShadowActivity.PermissionsRequest first = answerStorageRequest(PackageManager.PERMISSION_DENIED);
        answerDialog(R.string.grant_permission_storage_tip, DialogInterface.BUTTON_POSITIVE);
        // Accepting the dialog must send a new request, a different object from the first, which
        // is then granted.
        assertTrue(first != answerStorageRequest(PackageManager.PERMISSION_GRANTED));
        assertEquals(Arrays.asList("permission success"), events);

        // Refused again after the reason: the request ends refused.
        shadowOf(activity.getApplication()).denyPermissions(PermissionPolicy.storagePermissions().toArray(new String[0]));
        // Starts refused again after the earlier grant was revoked; a second refusal after the
        // dialog ends in permission fail.
        presenter.requestStoragePermission(activity);
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        answerDialog(R.string.grant_permission_storage_tip, DialogInterface.BUTTON_POSITIVE);
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("permission success", "permission fail"), events);
        // The stored storage_permission flag reads true after the refused round.
        assertTrue(PreferenceStore.getInstance().getBoolean("storage_permission"));
    }
}
