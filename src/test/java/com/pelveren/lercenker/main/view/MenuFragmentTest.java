/*
 * Drives the preview screen's settings drawer against CameraDevice, which is rooted in a temporary
 * folder. Each test checks that menu rows show the camera's values and that picking, typing or
 * confirming changes them on the device. start builds the folder layout, points CameraDevice at
 * it, registers the live file with the media player shadow, grants permissions and a Wi-Fi
 * connection, and connects UnifiedLink. Only after that does it build PreviewActivity and open the
 * drawer, so the menu loads from a connected camera. Every interaction is followed by idle so work
 * posted to the main looper runs before asserting, and the helpers always read the latest dialog
 * and toast.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.pelveren.android.corebase.unifiedlink.device.CameraDevice;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.dialog.InputDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import unnamed.PermissionUtil;

/**
 * The camera's settings menu in the preview's drawer, with the camera stand-in connected.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    /**
     * A fresh root per test keeps the emmc and tf folders, and any files created under them, from
     * carrying over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<PreviewActivity> controller;
    private PreviewActivity activity;

    /** Connects the camera (with a TF card or without), opens the preview and its menu drawer. */
    private void start(boolean card) throws Exception {
        File dir = folder.getRoot();
        new File(dir, "emmc").mkdirs();
        // The tf folder exists only when card is true, so start(false) connects a camera that has
        // no card.
        if (card) {
            new File(dir, "tf").mkdirs();
        }
        // Set before connect so CameraDevice reads its storage from this root.
        System.setProperty(CameraDevice.PROPERTY_DIR, dir.getAbsolutePath());
        Context app = RuntimeEnvironment.getApplication();
        // Registers the live.mp4 path with ShadowMediaPlayer, 5000 ms long with no preparation
        // delay, so the preview's player can prepare the live URL even though no such file is
        // written.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + new File(dir, "live.mp4").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Granted up front so the activity is not held at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getRequiredPermissions());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("LERCENKER_CAM");
        // This connection info is in place before UnifiedLink.connect is called below.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        TestObserver<Boolean> connected = new TestObserver<>();
        UnifiedLink.getInstance().connect(app, connected);
        // The result is posted to the main looper, so it is drained before asserting that exactly
        // one value, true, was emitted; anything else fails the setup.
        idle();
        connected.assertValue(true);

        // setup() runs create, start, resume and visible, so the drawer button exists when it is
        // clicked below.
        controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        activity = controller.get();
        idle();
        // Opens the drawer that hosts MenuFragment; the tests then find menu rows by id through
        // the activity.
        activity.findViewById(R.id.preview_title_menu).performClick();
        idle();
    }

    /**
     * Runs everything on the main looper that is due now but does not advance the clock; delayed
     * work needs idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the row by its id, then the content TextView inside that row.
     */
    private String content(int itemId) {
        return ((TextView) activity.findViewById(itemId).findViewById(R.id.menu_item_view_content)).getText().toString();
    }

    /**
     * Scans loadCommands for the command whose mapped code equals code and returns its active
     * option index, or -1 when none matches; it is package-private and static so
     * PreviewActivityTest uses it too.
     */
    static int cameraActive(int code) {
        for (Command command : CameraDevice.getInstance().loadCommands()) {
            if (command.getMappedCmd().equals(String.valueOf(code))) {
                return command.getActive();
            }
        }
        return -1;
    }

    private void click(int itemId) {
        activity.findViewById(itemId).performClick();
        idle();
    }

    /** Chooses a row in the open option picker and confirms it. */
    private static void choose(int row) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, row, row);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Presses the positive button of whichever dialog opened last, then drains the looper so its
     * result and toast are posted.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Only the latest toast is visible here, so each check must follow the step that shows it.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void choosingAnOptionSetsItOnTheCameraAndShowsIt() throws Exception {
        start(true);
        // The group header's 12dp title margin and 5dp indicator margin in pixels at xhdpi.
        View group = activity.findViewById(R.id.menu_group_video);
        // xhdpi scales by 2, so 12dp × 2 = 24 px.
        assertEquals(24, ((RelativeLayout.LayoutParams) group.findViewById(R.id.menu_expand_layout_title).getLayoutParams()).leftMargin);
        // 5dp × 2 = 10 px.
        assertEquals(10, ((RelativeLayout.LayoutParams) group.findViewById(R.id.menu_expand_layout_indicator).getLayoutParams()).rightMargin);
        // These are the values the connected camera starts with.
        assertEquals("3 min", content(R.id.menu_item_loop_rec));
        assertEquals("LERCENKER_CAM", content(R.id.menu_item_ssid));
        assertEquals("12345678", content(R.id.menu_item_wifi_pwd));
        assertEquals("LK-DV1.2.0", content(R.id.menu_item_version));
        // The space text depends on the host file system, so only that it is non-empty is checked.
        assertFalse(content(R.id.menu_item_tf_card_space).isEmpty());

        click(R.id.menu_item_loop_rec);
        // After row 1 is confirmed, the command with code 1001 holds active index 1 and the row
        // text is redrawn from it.
        choose(1);

        assertEquals(1, cameraActive(1001));
        assertEquals("1 min", content(R.id.menu_item_loop_rec));
        assertEquals(activity.getString(R.string.setting_success), toast());
    }

    @Test
    public void wifiInputIsChecked() throws Exception {
        start(true);
        click(R.id.menu_item_ssid);
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        // The input dialog opens prefilled with the current SSID.
        assertEquals("LERCENKER_CAM", dialog.getInput());

        // A 25-character SSID is refused with the more_input toast, and the dialog stays open for
        // another try.
        dialog.setInput("ABCDEFGHIJKLMNOPQRSTUVWXY");
        confirm();
        assertEquals(activity.getString(R.string.menu_input_dialog_more_input), toast());
        assertTrue(dialog.isShowing());
        dialog.setInput("");
        confirm();
        assertEquals(activity.getString(R.string.menu_input_dialog_no_input), toast());
        // Submitting the unchanged value gives the no_change toast and closes the dialog.
        dialog.setInput("LERCENKER_CAM");
        confirm();
        assertEquals(activity.getString(R.string.menu_input_dialog_no_change), toast());
        assertFalse(dialog.isShowing());

        // The password row reuses the same InputDialog object, which is why dialog now holds the
        // passphrase.
        click(R.id.menu_item_wifi_pwd);
        assertEquals("12345678", dialog.getInput());
        // Seven characters are refused as too short; the eight-character value that follows is
        // written to CameraDevice.
        dialog.setInput("1234567");
        confirm();
        assertEquals(activity.getString(R.string.menu_input_dialog_less_input), toast());
        dialog.setInput("87654321");
        confirm();
        assertEquals("87654321", CameraDevice.getInstance().getWiFiPassphrase());

        click(R.id.menu_item_ssid);
        dialog.setInput("MY_CAM");
        confirm();
        assertEquals("MY_CAM", CameraDevice.getInstance().getWiFiSSID());
        assertEquals(activity.getString(R.string.setting_success), toast());
    }

    @Test
    public void formatTfCardWithoutCardShowsNoCardAndACardChangeRefreshesTheFigures() throws Exception {
        // Starts with no tf folder.
        start(false);
        click(R.id.menu_item_format_tf_card);
        confirm();
        assertEquals(activity.getString(R.string.tip_tf_card_none), toast());
        // With no card the space row is cleared to an empty string.
        assertEquals("", content(R.id.menu_item_tf_card_space));

        // The path is built before the card exists; createNewFile succeeding below shows that
        // insertCard created tf/Normal.
        File video = new File(folder.getRoot(), "tf/Normal/20240105_120000.mp4");
        CameraDevice.getInstance().insertCard();
        // The card change reaches the menu without any click; draining the looper is enough for
        // the space row to refresh.
        idle();
        assertFalse(content(R.id.menu_item_tf_card_space).isEmpty());
        assertTrue(video.createNewFile());
        click(R.id.menu_item_format_tf_card);
        confirm();
        // Formatting with a card present deletes the files on it.
        assertFalse(video.exists());
    }

    @Test
    public void storageFiguresArrivingAfterTheScreenIsGoneAreDropped() throws Exception {
        start(true);
        // The card's figures arrive; the eMMC's are still on their way when the screen goes.
        ((MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.preview_menu_container)).requestStorageInfo();
        // Only one queued task runs, so the other result is still pending when the activity is
        // destroyed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        List<Throwable> crashes = new ArrayList<>();
        // Errors that Rx cannot deliver are collected here instead of reaching the default
        // handler; the finally block restores the default for other tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            controller.pause().stop().destroy();
            // Draining after destroy delivers the pending figures to a screen that is already
            // gone.
            idle();
        } finally {
            RxJavaPlugins.reset();
        }
        // Comparing against an empty list puts any captured errors into the failure message.
        assertEquals(new ArrayList<>(), crashes);
    }

    @Test
    public void resetReturnsTheCameraToItsFirstSettings() throws Exception {
        start(true);
        click(R.id.menu_item_ev);
        // Row 4 of the EV picker is stored as active index 4 under code 3000 and shown as +2.0.
        choose(4);
        assertEquals(4, cameraActive(3000));
        assertEquals("+2.0", content(R.id.menu_item_ev));
        // The passphrase is changed on the device rather than through the menu, to show that reset
        // restores it too.
        CameraDevice.getInstance().setWiFiPassphrase("87654321");

        click(R.id.menu_item_reset);
        confirm();

        // Reset returns EV to index 2 (shown as 0.0) and the passphrase to its first value, and
        // the menu re-reads both.
        assertEquals(2, cameraActive(3000));
        assertEquals("0.0", content(R.id.menu_item_ev));
        assertEquals("12345678", CameraDevice.getInstance().getWiFiPassphrase());
        assertEquals("12345678", content(R.id.menu_item_wifi_pwd));
    }

    @Test
    public void choicesAreRefusedWhileRecordingOrTakingTimedPhotos() throws Exception {
        start(true);
        // The mic picker is left open, and starting to record closes it.
        click(R.id.menu_item_mic);
        Dialog picker = ShadowDialog.getLatestDialog();
        View record = activity.findViewById(R.id.preview_operation_record);
        record.performClick();
        idle();
        assertTrue(CameraDevice.getInstance().isRecording());
        assertFalse(picker.isShowing());

        click(R.id.menu_item_mic);
        // While recording, a confirmed choice is refused with the stop_rec toast, and code 1004
        // keeps its value 1.
        choose(0);
        assertEquals(activity.getString(R.string.preview_tip_stop_rec), toast());
        assertEquals(1, cameraActive(1004));
        // The SSID row opens no dialog while recording, so the latest dialog stays the same
        // object.
        Dialog last = ShadowDialog.getLatestDialog();
        click(R.id.menu_item_ssid);
        assertEquals(activity.getString(R.string.preview_tip_stop_rec), toast());
        assertSame(last, ShadowDialog.getLatestDialog());

        // stop, switch to timed photo and press the shutter: timed capture runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The clock moves one second before this press stops the recording.
        record.performClick();
        idle();
        RecyclerView modeList = activity.findViewById(R.id.preview_operation_mode_list);
        // Adapter position 3 is the fourth entry in the mode list.
        modeList.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // In that mode the shutter starts the timed capture that the menu then refuses to
        // interrupt.
        record.performClick();
        idle();
        click(R.id.menu_item_reset);
        // Reset is refused with the stop_photo toast while the timed capture runs.
        assertEquals(activity.getString(R.string.preview_tip_stop_photo), toast());
        click(R.id.menu_item_photo_quality);
        choose(1);
        assertEquals(activity.getString(R.string.preview_tip_stop_photo), toast());
        // Code 2003 still holds 0, so the photo quality choice was not applied.
        assertEquals(0, cameraActive(2003));
    }
}
