/*
 * Runs the home screen's update notice end to end against a local UpdateServer that serves a JSON
 * file the test rewrites. setUp resets the bus's update value, starts the server and publishes its
 * URL in lercenker.update.url before it creates UpdateService; tearDown undoes these steps in
 * reverse. Each check writes a version list with serve, then networkUp announces a network and
 * polls FileEventBus until the posted value changes.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.UpdateInfo;
import com.pelveren.lercenker.common.view.MenuItemView;
import com.pelveren.lercenker.common.view.TipRadioButton;
import com.pelveren.lercenker.main.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.FileEventBus;
import unnamed.LanguageManager;
import updateserver.UpdateServer;

/** The update notice on the home screen: the dialog, the settings-tab dot and the version item. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

    private File versions;
    private UpdateServer server;
    private ServiceController<UpdateService> service;

    @Before
    public void setUp() throws Exception {
        // Clears any update left by an earlier test, so networkUp's first baseline is null.
        FileEventBus.getInstance().post((UpdateInfo) null);
        versions = File.createTempFile("versions", ".json");
        server = new UpdateServer(versions);
        server.start();
        System.setProperty("lercenker.update.url", server.getBaseUrl());
        service = Robolectric.buildService(UpdateService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the server stops; the property and the file are removed
        // last.
        service.destroy();
        server.stop();
        System.clearProperty("lercenker.update.url");
        versions.delete();
    }

    /**
     * Rewrites the whole file each call: an older 1.0.2 entry, then the given version with English
     * and two Chinese details, so each call replaces the version the previous call served.
     */
    private void serve(String version) throws Exception {
        Files.write(versions.toPath(), ("[{\"versionName\":\"1.0.2\",\"detailEN\":\"old\"},{\"versionName\":\"" + version
                + "\",\"detailEN\":\"Faster downloads\",\"detailZH\":\"下载更快\",\"detailZHTW\":\"下載更快\"}]")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A mobile network comes up with no Wi-Fi connected (Network.openConnection, used over Wi-Fi,
     * needs the device's DNS and does not run on this host); returns what the service posted, or
     * null after 3 s.
     */
    private UpdateInfo networkUp() throws Exception {
        // Compared by reference below, so any new post counts as a change.
        UpdateInfo before = FileEventBus.getInstance().getUpdates().getValue();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // These callbacks are anonymous classes, so their captured networkType is only
            // reachable as the synthetic field val$networkType; only the callbacks registered for
            // type 2 get onAvailable.
            if ((int) ReflectionHelpers.getField(callback, "val$networkType") == 2) {
                callback.onAvailable(ShadowNetwork.newInstance(2));
            }
        }
        // Up to 30 rounds of 100 ms: the real sleep lets work off the main thread finish, and
        // idling delivers what it posts; null after about 3 s means nothing was posted.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            UpdateInfo now = FileEventBus.getInstance().getUpdates().getValue();
            if (now != before) {
                return now;
            }
        }
        return null;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aNewerVersionShowsTheDialogInTheAppLanguageAndTheSettingsDots() throws Exception {
        LanguageManager.getInstance().setLanguage(1);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TipRadioButton settingTab = activity.findViewById(R.id.home_tab_setting);
        assertFalse(settingTab.isTipOn());

        // The service passes on only a version newer than the app's own.
        serve("1.0.8");
        // 1.0.8 brings no post within 3 s while 1.0.9 does, so the app's own version lies between
        // them.
        assertNull(networkUp());
        serve("1.0.9");
        assertEquals("1.0.9", networkUp().getData().getVersionName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Version name, a newline, then the detail in the app language.
        assertEquals("1.0.9\nFaster downloads", message(dialog));
        assertTrue(settingTab.isTipOn());

        // Because this dialog is dismissed first, the later isShowing check passes only if the
        // version item opens a new dialog.
        dialog.dismiss();
        ((RadioButton) activity.findViewById(R.id.home_tab_setting)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        MenuItemView versionItem = activity.findViewById(R.id.miv_menu_item_app_version);
        // Index 2 of getCompoundDrawables is the right-hand drawable, the mark beside the version
        // text.
        assertNotNull(((TextView) versionItem.findViewById(R.id.menu_item_view_content)).getCompoundDrawables()[2]);
        versionItem.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1.0.9\nFaster downloads", message(ShadowDialog.getLatestDialog()));
    }
}
