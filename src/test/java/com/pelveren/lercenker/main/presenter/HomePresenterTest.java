package com.pelveren.lercenker.main.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.UpdateInfo;
import com.pelveren.lercenker.main.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FileEventBus;
import unnamed.HomeContract;
import unnamed.PermissionPolicy;
import unnamed.PreferenceStore;
import updateserver.UpdateServer;

/** The rules the home screen rests on: which update is news, and where a storage request ends. */
@RunWith(RobolectricTestRunner.class)
public class HomePresenterTest {

    private final List<String> events = new ArrayList<>();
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
    private File versions;
    private UpdateServer server;
    private ServiceController<UpdateService> service;

    @Before
    public void setUp() throws Exception {
        FileEventBus.getInstance().post((UpdateInfo) null);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        presenter = new HomePresenter(view);
        versions = File.createTempFile("versions", ".json");
        server = new UpdateServer(versions);
        server.start();
        System.setProperty("lercenker.update.url", server.getBaseUrl());
        service = Robolectric.buildService(UpdateService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        presenter.stopObservingUpdates(activity);
        service.destroy();
        server.stop();
        System.clearProperty("lercenker.update.url");
        versions.delete();
    }

    /**
     * The server offers the version; a mobile network comes up with no Wi-Fi connected
     * (Network.openConnection, used over Wi-Fi, needs the device's DNS, absent on this host).
     * Returns what the service posted, or null after 3 s.
     */
    private UpdateInfo serve(String version) throws Exception {
        Files.write(versions.toPath(), ("[{\"versionName\":\"1.0.2\"},{\"versionName\":\"" + version
                + "\",\"detailEN\":\"Faster\",\"detailZH\":\"更快\",\"detailZHTW\":\"更快速\"}]").getBytes(StandardCharsets.UTF_8));
        UpdateInfo before = FileEventBus.getInstance().getUpdates().getValue();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if ((int) ReflectionHelpers.getField(callback, "val$networkType") == 2) {
                callback.onAvailable(ShadowNetwork.newInstance(2));
            }
        }
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (FileEventBus.getInstance().getUpdates().getValue() != before) {
                return FileEventBus.getInstance().getUpdates().getValue();
            }
        }
        return null;
    }

    @Test
    public void onlyAVersionNewerThanTheAppAndTheLastNoticeIsNews() throws Exception {
        presenter.observeUpdates(activity);
        // Until the first storage request the notices are held back.
        assertEquals("1.0.9", serve("1.0.9").getData().getVersionName());
        assertTrue(events.isEmpty());
        presenter.requestStoragePermission(activity);

        assertNull(serve("1.0.8"));
        serve("1.0.10");
        serve("1.0.10");
        // "1.0.9" sorts after "1.0.10" as text, but is older.
        serve("1.0.9");
        assertEquals(Arrays.asList("version true", "version false", "version false"), events);
        assertEquals("1.0.10", PreferenceStore.getInstance().getString("new_version_number"));
        assertEquals("更快", PreferenceStore.getInstance().getString("detail_ZH"));
        assertTrue(PreferenceStore.getInstance().getBoolean("has_new_version"));
    }

    private ShadowActivity.PermissionsRequest answerStorageRequest(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionPolicy.storagePermissions().size(), request.requestedPermissions.length);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // As the system answers: dispatchRequestPermissionsResult also ends the request.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private void answerDialog(int messageId, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(messageId), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStorageRequestEndsGrantedOrRefusedAfterTheReasonOrTheSettingsOffer() {
        presenter.requestStoragePermission(activity);
        answerStorageRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("permission success"), events);
        assertFalse(PreferenceStore.getInstance().getBoolean("storage_permission"));

        // Refused while the system may still ask: the reason, then one more request.
        shadowOf(activity.getApplication()).denyPermissions(PermissionPolicy.storagePermissions().toArray(new String[0]));
        for (String permission : PermissionPolicy.storagePermissions()) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        presenter.requestStoragePermission(activity);
        ShadowActivity.PermissionsRequest first = answerStorageRequest(PackageManager.PERMISSION_DENIED);
        answerDialog(R.string.grant_permission_storage_tip, DialogInterface.BUTTON_POSITIVE);
        assertTrue(first != answerStorageRequest(PackageManager.PERMISSION_DENIED));
        // Refused again: the request ends refused.
        assertEquals(Arrays.asList("permission success", "permission fail"), events);
        assertTrue(PreferenceStore.getInstance().getBoolean("storage_permission"));

        // Refused for good: the settings offer; "not now" ends it refused.
        for (String permission : PermissionPolicy.storagePermissions()) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        presenter.requestStoragePermission(activity);
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        answerDialog(R.string.get_permission_storage_remind, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("permission success", "permission fail", "permission fail"), events);
    }
}
