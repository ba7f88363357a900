/*
 * Shows the connected device's settings as a menu and lets the user change them. The presenter
 * loads the device's commands and calls back into updateCommands and showCommands, which reveal
 * and label each item from the active option of the command with the matching numeric id. Tapping
 * an item opens an option picker built from the same shared UnifiedLink command map, and the
 * chosen option's param goes to the matching presenter setter. onStart starts observing command
 * state and asks for the firmware version and storage figures, and onStop removes those observers.
 * The recording and photographing flags block changes while a capture is running.
 */
package com.pelveren.lercenker.main.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.Option;
import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPFragment;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.InputDialog;
import com.pelveren.lercenker.common.view.MenuExpandLayout;
import com.pelveren.lercenker.common.view.MenuItemView;
import com.pelveren.lercenker.main.presenter.MenuPresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.OptionPickerBuilder;
import unnamed.OptionValueParser;
import unnamed.OptionPicker;
import unnamed.ToastUtils;
import unnamed.StorageSpaces;
import unnamed.PopupPicker;
import unnamed.MenuContract;

/**
 * Implements MenuContract.View, so the presenter made in createPresenter calls straight back into
 * this fragment with commands, Wi-Fi details, storage figures and reset results.
 */
public class MenuFragment extends BaseMVPFragment<MenuContract.View, MenuPresenter> implements MenuContract.View {

    // 视频
    private MenuExpandLayout videoGroup;

    /**
     * Items driven by 1000-series commands. Each stays as the layout leaves it until showCommands
     * sees an active option for its id and makes it visible.
     */
    private MenuItemView videoResolution, loopRec, motionDetection, mic, datePrint, pip;

    /**
     * lapseRec is also shown or hidden by updateWorkMode (mode 1 hides it, mode 4 shows it) and by
     * showCommands when command 1007 has active index 0.
     */
    private MenuItemView lapseRec, parkLapseFps, parkLapseTime, wdr, codecType, mirror, flip, ldc, lightFrequency;

    // 拍照
    private MenuExpandLayout photoGroup;

    private MenuItemView photoResolution, timedPhoto, continuePhoto, photoQuality;

    // 品质
    private MenuExpandLayout qualityGroup;

    private MenuItemView ev, whiteBalance, sharpness, iso;

    // 系统
    private MenuItemView ssidItem, wifiPwdItem, tvFormat, language, screenOffDelay,
            parkingGuard, artificialIntelligence, gsensor, volume, screenBrightness,
            keyTone, bootSound, usbMode, autoShutdown;

    /**
     * These rows are not tied to a command id. updateCommands shows or hides them from the
     * UnifiedLink capability flags, and the storage rows are filled by updateStorageSpace.
     */
    private MenuItemView emmcSpace, tfCardSpace, formatEmmcItem, formatTfCardItem,
            resetItem, version;

    private View rootView;

    /**
     * Set through setRecording. While true, onOptionChosen and dialogClickListener only show a
     * toast and send nothing to the device.
     */
    private boolean recording = false;
    /**
     * Set through setPhotographing. It blocks changes like recording does, but setting it to true
     * dismisses no open picker or dialog.
     */
    private boolean photographing = false;

    /**
     * Replaced by a new picker on every showOptionPicker call. Only the latest one is kept, so
     * setRecording can dismiss only that one.
     */
    private OptionPicker<String> optionPicker;
    /**
     * Only setRecording reads this and popupWindow, dismissing either one if it is showing.
     */
    private PopupPicker secondPopup;
    private PopupPicker popupWindow;
    /**
     * Made once in onCreate and reused for the format and reset confirmations. Each use sets its
     * own title and listener first.
     */
    private ConfirmDialog confirmDialog;
    private InputDialog inputDialog;

    @NonNull
    @Override
    protected MenuPresenter createPresenter() {
        // Passes this view so the presenter can deliver results through the MenuContract.View
        // methods.
        return new MenuPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both dialogs need a Context, so they are made only when the fragment is attached at
        // creation time.
        if (getContext() != null) {
            confirmDialog = new ConfirmDialog(getContext());
            inputDialog = new InputDialog(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to container, and bindViews must run before any
        // update method touches the item fields.
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the menu always re-reads the device's command
        // values.
        mPresenter.loadCommands();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so command-state callbacks only reach the
        // fragment while it is started.
        mPresenter.observeCommandState(this);
        mPresenter.getVersion();

        if (getContext() != null) {
            // Storage figures need a Context for formatting, so the query is skipped when the
            // fragment is detached.
            mPresenter.queryStorageSpace(getContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the observer registration made in onStart.
        mPresenter.removeCommandObservers(this);
    }

    void refreshCommands() {
        mPresenter.loadCommands();
    }

    void requestStorageInfo() {
        // Like onStart, this does nothing while detached, so no storage values come back.
        if (getContext() != null) {
            mPresenter.queryStorageSpace(getContext());
        }
    }

    /**
     * A card went in or out: the commands and the storage figures are read again.
     */
    void onTfCardChanged() {
        refreshCommands();
        requestStorageInfo();
    }

    void updateWorkMode(WorkMode workMode) {
        // Switches on the mode number. 0 and 3 hide the video group, and 1 and 4 hide the photo
        // group. Any other value leaves every view as it is. The kept group is then shown or
        // hidden by whether any of its items is still visible.
        switch (workMode.getMode()) {
            case 0:
                videoGroup.setVisibility(View.GONE);
                resetItem.setVisibility(View.GONE);
                timedPhoto.setVisibility(View.GONE);
                // Mode 0 hides timedPhoto before the photo group is checked, so a group whose only
                // visible item was timedPhoto collapses to GONE.
                updateGroupVisibility(photoGroup);
                break;
            case 1:
                photoGroup.setVisibility(View.GONE);
                lapseRec.setVisibility(View.GONE);
                resetItem.setVisibility(View.VISIBLE);
                updateGroupVisibility(videoGroup);
                break;
            case 3:
                videoGroup.setVisibility(View.GONE);
                resetItem.setVisibility(View.GONE);
                timedPhoto.setVisibility(View.VISIBLE);
                // getCommandDisplay returns null when the device lacks command 2001 or it has no
                // active option. The item is then shown with its previous text.
                String timedPhotoCommand = getCommandDisplay(2001);
                if (!TextUtils.isEmpty(timedPhotoCommand)) {
                    timedPhoto.setVisibility(View.VISIBLE);
                    timedPhoto.setContentText(timedPhotoCommand);
                }
                updateGroupVisibility(photoGroup);
                break;
            case 4:
                photoGroup.setVisibility(View.GONE);
                resetItem.setVisibility(View.VISIBLE);
                lapseRec.setVisibility(View.VISIBLE);

                // Same as case 3, with lapseRec and command 1007. Mode 4 also shows resetItem,
                // which modes 0 and 3 hide.
                String lapseRecCommand = getCommandDisplay(1007);
                if (!TextUtils.isEmpty(lapseRecCommand)) {
                    lapseRec.setVisibility(View.VISIBLE);
                    lapseRec.setContentText(lapseRecCommand);

                }
                updateGroupVisibility(videoGroup);
                break;
        }
    }

    void setRecording(boolean recording) {
        this.recording = recording;
        // Only the switch to recording dismisses the open pickers and dialogs, so no setting
        // change can be confirmed mid-recording. Switching back to false leaves everything closed.
        if (this.recording) {
            if (optionPicker != null && optionPicker.isShowing()) {
                optionPicker.dismiss();
            }

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            if (secondPopup != null && secondPopup.isShowing()) {
                secondPopup.dismiss();
            }

            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }

            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
        }
    }

    void setPhotographing(boolean photographing) {
        this.photographing = photographing;
    }

    @Override
    public void showToast(int resId) {
        ToastUtils.show(getString(resId));
    }

    void updateCommands(Map<String, Command> commandMap) {
        // Keys are read through the iterator and each value is fetched with get. A key whose value
        // is null is skipped.
        Iterator<String> commands = commandMap.keySet().iterator();
        List<Command> commandList = new ArrayList<>();
        // 默认显示本地命令
        ssidItem.setVisibility(View.VISIBLE);
        wifiPwdItem.setVisibility(View.VISIBLE);

        // Read from the UnifiedLink singleton, not from commandMap, so they reflect what the
        // connected device reported it supports.
        boolean hasDualMemoryFunction = UnifiedLink.getInstance().hasDualMemoryFunction();
        boolean hasDiskFreeSpacesFunction = UnifiedLink.getInstance().hasDiskFreeSpacesFunction();
        boolean hasEMMCFormatStandardFunction = UnifiedLink.getInstance().hasEMMCFormatStandardFunction();

        // Without dual memory neither branch runs. emmcSpace and formatEmmcItem keep their layout
        // visibility, and the TF titles keep their layout text.
        if (hasDualMemoryFunction) {
            if (hasDiskFreeSpacesFunction) {
                emmcSpace.setVisibility(View.VISIBLE);
                tfCardSpace.setTitleText(getString(R.string.menu_command_tf_card_space));
            } else {
                emmcSpace.setVisibility(View.GONE);
            }

            // On a dual-memory device without standard eMMC formatting, the TF format row is
            // retitled and a separate eMMC format row appears. With the flag set, the eMMC format
            // row is hidden.
            if (hasEMMCFormatStandardFunction) {
                formatEmmcItem.setVisibility(View.GONE);
            } else {
                formatTfCardItem.setTitleText(getString(R.string.menu_command_format_tf_card));
                formatEmmcItem.setVisibility(View.VISIBLE);
            }
        }

        // These four rows are forced visible on every update. A resetItem hidden earlier by
        // updateWorkMode therefore reappears after the next command refresh.
        tfCardSpace.setVisibility(View.VISIBLE);
        formatTfCardItem.setVisibility(View.VISIBLE);
        resetItem.setVisibility(View.VISIBLE);
        version.setVisibility(View.VISIBLE);
        // pip starts hidden on each update and only showCommands case 1006 makes it visible again.
        // A device without an active 1006 option keeps it hidden.
        pip.setVisibility(View.GONE);

        // Each passing command joins commandList, and showCommands runs over the list built so
        // far. By the loop's end every passing command has been applied, the earlier ones more
        // than once.
        while (commands.hasNext()) {
            Command command = commandMap.get(commands.next());
            if (command != null) {
                if (hasActiveOption(command)) {
                    commandList.add(command);
                    showCommands(commandList);
                }
            }
        }

        // Group visibility is recomputed only when isVisible() is false. While the fragment is
        // visible the groups keep their current state. qualityGroup is never recomputed here.
        if (!isVisible()) {
            updateGroupVisibility(videoGroup);
            updateGroupVisibility(photoGroup);
        }
    }

    @Override
    public void showCommands(List<Command> commandList) {
        for (Command command : commandList) {
            // The menu presenter passes every command: one without an active option is skipped,
            // as updateCommands does.
            if (!hasActiveOption(command)) {
                continue;
            }
            // mappedCmd must be a decimal string. Integer.parseInt throws NumberFormatException on
            // anything else, including null.
            int mappedCmd = Integer.parseInt(command.getMappedCmd());
            // getActive() is used as a list index, so it must also be below the options size.
            // hasActiveOption only checks that it is non-negative and that the list is not empty.
            String optionDisplay = command.getOptions().get(command.getActive()).getDisplay();
            String optionExtra, result;

            switch (mappedCmd) {
                case 1000: {
                    // 视频分辨率
                    optionExtra = command.getOptions().get(command.getActive()).getExtra();
                    // The resolution item alone appends the option's extra text in parentheses.
                    // For example, display "1080P" with extra "30fps" becomes "1080P(30fps)", the
                    // same text showOptionPicker builds for its list.
                    if (!TextUtils.isEmpty(optionExtra)) {
                        result = command.getOptions().get(command.getActive()).getDisplay() + "(" + optionExtra + ")";
                    } else {
                        result = optionDisplay;
                    }
                    videoResolution.setVisibility(View.VISIBLE);
                    videoResolution.setContentText(result);
                    break;
                }
                case 1001: {
                    // 循环录影
                    loopRec.setVisibility(View.VISIBLE);
                    loopRec.setContentText(optionDisplay);
                    break;
                }
                case 1003: {
                    // 动态检测
                    motionDetection.setVisibility(View.VISIBLE);
                    motionDetection.setContentText(optionDisplay);
                    break;
                }
                case 1004: {
                    // 麦克风
                    mic.setVisibility(View.VISIBLE);
                    mic.setContentText(optionDisplay);
                    break;
                }
                case 1005: {
                    // 日期印章
                    datePrint.setVisibility(View.VISIBLE);
                    datePrint.setContentText(optionDisplay);
                    break;
                }
                case 1006: {
                    // PIP
                    pip.setVisibility(View.VISIBLE);
                    pip.setContentText(optionDisplay);
                    break;
                }
                case 1007: {
                    // 延迟录影
                    if (command.getActive() == 0) {
                        lapseRec.setVisibility(View.GONE);
                    } else {
                        lapseRec.setVisibility(View.VISIBLE);
                        lapseRec.setContentText(optionDisplay);
                    }
                    break;
                }
                case 1008: {
                    // 停车延迟拍摄 FPS
                    parkLapseFps.setVisibility(View.VISIBLE);
                    parkLapseFps.setContentText(optionDisplay);
                    break;
                }
                case 1009: {
                    // 停车延迟录影时间
                    parkLapseTime.setVisibility(View.VISIBLE);
                    parkLapseTime.setContentText(optionDisplay);
                    break;
                }
                case 1010: {
                    // WDR
                    wdr.setVisibility(View.VISIBLE);
                    wdr.setContentText(optionDisplay);
                    break;
                }
                case 1011: {
                    // 编码格式
                    codecType.setVisibility(View.VISIBLE);
                    codecType.setContentText(optionDisplay);
                    break;
                }
                case 1012: {
                    // 镜像
                    mirror.setVisibility(View.VISIBLE);
                    mirror.setContentText(optionDisplay);
                    break;
                }
                case 1013: {
                    // 视角翻转
                    flip.setVisibility(View.VISIBLE);
                    flip.setContentText(optionDisplay);
                    break;
                }
                case 1014: {
                    // 镜头畸变
                    ldc.setVisibility(View.VISIBLE);
                    ldc.setContentText(optionDisplay);
                    break;
                }
                case 1015: {
                    // 灯光频率
                    lightFrequency.setVisibility(View.VISIBLE);
                    lightFrequency.setContentText(optionDisplay);
                    break;
                }
                case 2000: {
                    // 拍摄分辨率
                    photoResolution.setVisibility(View.VISIBLE);
                    photoResolution.setContentText(optionDisplay);
                    break;
                }
                case 2001: {
                    // 定时拍照
                    if (command.getActive() == 0) {
                        timedPhoto.setVisibility(View.GONE);
                    } else {
                        timedPhoto.setVisibility(View.VISIBLE);
                        timedPhoto.setContentText(optionDisplay);
                    }
                    break;
                }
                case 2002: {
                    // 连拍
                    continuePhoto.setVisibility(View.VISIBLE);
                    continuePhoto.setContentText(optionDisplay);
                    break;
                }
                case 2003: {
                    // 品质
                    photoQuality.setVisibility(View.VISIBLE);
                    photoQuality.setContentText(optionDisplay);
                    break;
                }
                case 3000: {
                    // 曝光值
                    ev.setVisibility(View.VISIBLE);
                    ev.setContentText(optionDisplay);
                    break;
                }
                case 3001: {
                    whiteBalance.setVisibility(View.VISIBLE);
                    whiteBalance.setContentText(optionDisplay);
                    break;
                }
                case 3002: {
                    sharpness.setVisibility(View.VISIBLE);
                    sharpness.setContentText(optionDisplay);
                    break;
                }
                case 3003: {
                    iso.setVisibility(View.VISIBLE);
                    iso.setContentText(optionDisplay);
                    break;
                }
                case 4000: {
                    // TV格式
                    tvFormat.setVisibility(View.VISIBLE);
                    tvFormat.setContentText(optionDisplay);
                    break;
                }
                case 4001: {
                    // 语言
                    language.setVisibility(View.VISIBLE);
                    language.setContentText(optionDisplay);
                    break;
                }
                case 4002: {
                    // 屏幕熄灭时间
                    screenOffDelay.setVisibility(View.VISIBLE);
                    screenOffDelay.setContentText(optionDisplay);
                    break;
                }
                case 4003: {
                    // 停车监控
                    parkingGuard.setVisibility(View.VISIBLE);
                    parkingGuard.setContentText(optionDisplay);
                    break;
                }
                case 4004: {
                    // 重力感应
                    gsensor.setVisibility(View.VISIBLE);
                    gsensor.setContentText(optionDisplay);
                    break;
                }
                case 4005: {
                    // 蜂鸣器声音
                    volume.setVisibility(View.VISIBLE);
                    volume.setContentText(optionDisplay);
                    break;
                }
                case 4006: {
                    // 屏幕亮度
                    screenBrightness.setVisibility(View.VISIBLE);
                    screenBrightness.setContentText(optionDisplay);
                    break;
                }
                case 4007: {
                    // 提示音
                    keyTone.setVisibility(View.VISIBLE);
                    keyTone.setContentText(optionDisplay);
                    break;
                }
                case 4008: {
                    // 开机画面及声音
                    bootSound.setVisibility(View.VISIBLE);
                    bootSound.setContentText(optionDisplay);
                    break;
                }
                case 4009: {
                    // USB 模式
                    usbMode.setVisibility(View.VISIBLE);
                    usbMode.setContentText(optionDisplay);
                    break;
                }
                case 4010: {
                    // 自动关机功能
                    autoShutdown.setVisibility(View.VISIBLE);
                    autoShutdown.setContentText(optionDisplay);
                    break;
                }
                case 4034: {
                    // AI
                    artificialIntelligence.setVisibility(View.VISIBLE);
                    artificialIntelligence.setContentText(optionDisplay);
                    break;
                }
                // Ids without a menu item are ignored, so new device commands need a case here, a
                // field and a click mapping before they appear.
                default:
                    break;
            }
        }
    }

    @Override
    public void setWifiPassword(String wifiPassword) {
        wifiPwdItem.setContentText(wifiPassword);
    }

    @Override
    public void setSsid(String ssid) {
        ssidItem.setContentText(ssid);
        // Besides labelling the row, the SSID is reported as an analytics event value.
        MobclickAgent.onEvent(getActivity(), "SSID", ssid);
    }

    @Override
    public void setFirmwareVersion(String firmwareVersion) {
        version.setContentText(firmwareVersion);
        // The firmware version is also reported to analytics each time it arrives.
        MobclickAgent.onEvent(getActivity(), "fwVersion", firmwareVersion);
    }

    @Override
    public void updateStorageSpace(StorageSpaces dualMemoryInfo, int type) {
        // A null result leaves both storage rows unchanged.
        if (dualMemoryInfo == null) {
            return;
        }

        long total = dualMemoryInfo.getTotal();
        long free = dualMemoryInfo.getFree();

        // type 0 is the eMMC row and type 1 the TF card row, the same numbering formatEmmc and
        // formatTfCard pass to formatMemoryCard. Other types are ignored.
        if (type == 0) {
            emmcSpace.setContentText(OptionValueParser.formatSpace(getContext(), total, free));
        } else if (type == 1) {
            tfCardSpace.setContentText(OptionValueParser.formatSpace(getContext(), total, free));
        }
    }

    @Override
    public void onSystemReset() {
        if (getActivity() != null) {
            // Only a PreviewActivity host gets reconnectOrExit and the systemReset event. Any
            // other host ignores the reset result.
            if (getActivity() instanceof PreviewActivity) {
                ((PreviewActivity) getActivity()).reconnectOrExit();
                MobclickAgent.onEvent(getActivity(), "systemReset");
            }
        }
    }

    /**
     * Reads the shared UnifiedLink map, not the map passed to updateCommands. Returns null when
     * the device has no such command, or no active option of it (as updateCommands filters);
     * callers treat that like an empty display.
     */
    private String getCommandDisplay(int cmd) {
        Map<String, Command> commandMap = UnifiedLink.getInstance().commands();
        Command command = commandMap.get(String.valueOf(cmd));
        if (command == null || !hasActiveOption(command)) {
            return null;
        }

        return command.getOptions().get(command.getActive()).getDisplay();
    }

    /** A command whose options.get(active) can be read: a non-negative active and some options. */
    private static boolean hasActiveOption(Command command) {
        return command.getActive() >= 0 && command.getOptions() != null && !command.getOptions().isEmpty();
    }

    /**
     * Looks up every item once and wires the listeners. Option rows get itemClickListener, and the
     * SSID, password, format and reset rows get dialogClickListener. emmcSpace, tfCardSpace,
     * version and the groups get no listener, so taps on them do nothing.
     */
    private void bindViews() {
        // 视频
        videoGroup = rootView.findViewById(R.id.menu_group_video);
        videoResolution = rootView.findViewById(R.id.menu_item_video_resolution);
        loopRec = rootView.findViewById(R.id.menu_item_loop_rec);
        motionDetection = rootView.findViewById(R.id.menu_item_motion_detection);
        mic = rootView.findViewById(R.id.menu_item_mic);
        datePrint = rootView.findViewById(R.id.menu_item_date_print);
        pip = rootView.findViewById(R.id.menu_item_pip);
        lapseRec = rootView.findViewById(R.id.menu_item_lapse_rec);
        parkLapseFps = rootView.findViewById(R.id.menu_item_park_lapse_fps);
        parkLapseTime = rootView.findViewById(R.id.menu_item_park_lapse_time);
        wdr = rootView.findViewById(R.id.menu_item_wdr);
        codecType = rootView.findViewById(R.id.menu_item_codec_type);
        mirror = rootView.findViewById(R.id.menu_item_mirror);
        flip = rootView.findViewById(R.id.menu_item_flip);
        ldc = rootView.findViewById(R.id.menu_item_ldc);
        lightFrequency = rootView.findViewById(R.id.menu_item_light_frequency);

        // 拍照
        photoGroup = rootView.findViewById(R.id.menu_group_photo);
        photoResolution = rootView.findViewById(R.id.menu_item_photo_resolution);
        timedPhoto = rootView.findViewById(R.id.menu_item_timed_photo);
        continuePhoto = rootView.findViewById(R.id.menu_item_continue_photo);
        photoQuality = rootView.findViewById(R.id.menu_item_photo_quality);

        // 品质
        qualityGroup = rootView.findViewById(R.id.menu_group_quality);
        ev = rootView.findViewById(R.id.menu_item_ev);
        whiteBalance = rootView.findViewById(R.id.menu_item_white_balance);
        sharpness = rootView.findViewById(R.id.menu_item_sharpness);
        iso = rootView.findViewById(R.id.menu_item_iso);

        // 系统
        ssidItem = rootView.findViewById(R.id.menu_item_ssid);
        wifiPwdItem = rootView.findViewById(R.id.menu_item_wifi_pwd);
        tvFormat = rootView.findViewById(R.id.menu_item_tv_format);
        language = rootView.findViewById(R.id.menu_item_language);
        screenOffDelay = rootView.findViewById(R.id.menu_item_screen_off_delay);
        parkingGuard = rootView.findViewById(R.id.menu_item_parking_guard);
        artificialIntelligence = rootView.findViewById(R.id.menu_item_artificial_intelligence);
        gsensor = rootView.findViewById(R.id.menu_item_gsensor);
        volume = rootView.findViewById(R.id.menu_item_volume);
        screenBrightness = rootView.findViewById(R.id.menu_item_screen_brightness);
        keyTone = rootView.findViewById(R.id.menu_item_key_tone);
        bootSound = rootView.findViewById(R.id.menu_item_boot_sound);
        usbMode = rootView.findViewById(R.id.menu_item_usb_mode);
        autoShutdown = rootView.findViewById(R.id.menu_item_auto_shutdown);
        emmcSpace = rootView.findViewById(R.id.menu_item_emmc_space);
        tfCardSpace = rootView.findViewById(R.id.menu_item_tf_card_space);
        formatEmmcItem = rootView.findViewById(R.id.menu_item_format_emmc);
        formatTfCardItem = rootView.findViewById(R.id.menu_item_format_tf_card);
        resetItem = rootView.findViewById(R.id.menu_item_reset);
        version = rootView.findViewById(R.id.menu_item_version);

        // 视频
        videoResolution.setOnClickListener(itemClickListener);
        loopRec.setOnClickListener(itemClickListener);
        motionDetection.setOnClickListener(itemClickListener);
        mic.setOnClickListener(itemClickListener);
        datePrint.setOnClickListener(itemClickListener);
        pip.setOnClickListener(itemClickListener);
        lapseRec.setOnClickListener(itemClickListener);
        parkLapseFps.setOnClickListener(itemClickListener);
        parkLapseTime.setOnClickListener(itemClickListener);
        wdr.setOnClickListener(itemClickListener);
        codecType.setOnClickListener(itemClickListener);
        mirror.setOnClickListener(itemClickListener);
        flip.setOnClickListener(itemClickListener);
        ldc.setOnClickListener(itemClickListener);
        lightFrequency.setOnClickListener(itemClickListener);

        // 拍照
        photoResolution.setOnClickListener(itemClickListener);
        timedPhoto.setOnClickListener(itemClickListener);
        continuePhoto.setOnClickListener(itemClickListener);
        photoQuality.setOnClickListener(itemClickListener);

        // 品质
        ev.setOnClickListener(itemClickListener);
        whiteBalance.setOnClickListener(itemClickListener);
        sharpness.setOnClickListener(itemClickListener);
        iso.setOnClickListener(itemClickListener);

        // 系统
        ssidItem.setOnClickListener(dialogClickListener);
        wifiPwdItem.setOnClickListener(dialogClickListener);
        tvFormat.setOnClickListener(itemClickListener);
        language.setOnClickListener(itemClickListener);
        screenOffDelay.setOnClickListener(itemClickListener);
        parkingGuard.setOnClickListener(itemClickListener);
        artificialIntelligence.setOnClickListener(itemClickListener);
        gsensor.setOnClickListener(itemClickListener);
        volume.setOnClickListener(itemClickListener);
        screenBrightness.setOnClickListener(itemClickListener);
        keyTone.setOnClickListener(itemClickListener);
        bootSound.setOnClickListener(itemClickListener);
        usbMode.setOnClickListener(itemClickListener);
        autoShutdown.setOnClickListener(itemClickListener);

        // Format and reset rows need a confirmation first, so they share the dialog listener.
        formatEmmcItem.setOnClickListener(dialogClickListener);
        formatTfCardItem.setOnClickListener(dialogClickListener);
        resetItem.setOnClickListener(dialogClickListener);
    }

    /**
     * Maps the tapped row's view id to its command id string, then opens a picker titled with the
     * row's own title text. An id not listed leaves cmd null, and nothing opens.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast relies on this listener only being set on MenuItemView rows in bindViews.
            String title = ((MenuItemView) v).getTitleText();
            String cmd = null;
            switch (v.getId()) {
                case R.id.menu_item_video_resolution:
                    cmd = String.valueOf(1000);
                    break;
                case R.id.menu_item_loop_rec:
                    cmd = String.valueOf(1001);
                    break;
                case R.id.menu_item_motion_detection:
                    cmd = String.valueOf(1003);
                    break;
                case R.id.menu_item_mic:
                    cmd = String.valueOf(1004);
                    break;
                case R.id.menu_item_date_print:
                    cmd = String.valueOf(1005);
                    break;
                case R.id.menu_item_pip:
                    cmd = String.valueOf(1006);
                    break;
                case R.id.menu_item_lapse_rec:
                    cmd = String.valueOf(1007);
                    break;
                case R.id.menu_item_park_lapse_fps:
                    cmd = String.valueOf(1008);
                    break;
                case R.id.menu_item_park_lapse_time:
                    cmd = String.valueOf(1009);
                    break;
                case R.id.menu_item_wdr:
                    cmd = String.valueOf(1010);
                    break;
                case R.id.menu_item_codec_type:
                    cmd = String.valueOf(1011);
                    break;
                case R.id.menu_item_mirror:
                    cmd = String.valueOf(1012);
                    break;
                case R.id.menu_item_flip:
                    cmd = String.valueOf(1013);
                    break;
                case R.id.menu_item_ldc:
                    cmd = String.valueOf(1014);
                    break;
                case R.id.menu_item_light_frequency:
                    cmd = String.valueOf(1015);
                    break;
                case R.id.menu_item_photo_resolution:
                    cmd = String.valueOf(2000);
                    break;
                case R.id.menu_item_timed_photo:
                    cmd = String.valueOf(2001);
                    break;
                case R.id.menu_item_continue_photo:
                    cmd = String.valueOf(2002);
                    break;
                case R.id.menu_item_photo_quality:
                    cmd = String.valueOf(2003);
                    break;
                case R.id.menu_item_ev:
                    cmd = String.valueOf(3000);
                    break;
                case R.id.menu_item_white_balance:
                    cmd = String.valueOf(3001);
                    break;
                case R.id.menu_item_sharpness:
                    cmd = String.valueOf(3002);
                    break;
                case R.id.menu_item_iso:
                    cmd = String.valueOf(3003);
                    break;
                case R.id.menu_item_tv_format:
                    cmd = String.valueOf(4000);
                    break;
                case R.id.menu_item_language:
                    cmd = String.valueOf(4001);
                    break;
                case R.id.menu_item_screen_off_delay:
                    cmd = String.valueOf(4002);
                    break;
                case R.id.menu_item_parking_guard:
                    cmd = String.valueOf(4003);
                    break;
                case R.id.menu_item_artificial_intelligence:
                    cmd = String.valueOf(4034);
                    break;
                case R.id.menu_item_gsensor:
                    cmd = String.valueOf(4004);
                    break;
                case R.id.menu_item_volume:
                    cmd = String.valueOf(4005);
                    break;
                case R.id.menu_item_screen_brightness:
                    cmd = String.valueOf(4006);
                    break;
                case R.id.menu_item_key_tone:
                    cmd = String.valueOf(4007);
                    break;
                case R.id.menu_item_boot_sound:
                    cmd = String.valueOf(4008);
                    break;
                case R.id.menu_item_usb_mode:
                    cmd = String.valueOf(4009);
                    break;
                case R.id.menu_item_auto_shutdown:
                    cmd = String.valueOf(4010);
                    break;
                default:
                    break;
            }

            // A row with an empty title also opens nothing, even with a known command.
            if (!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(title)) {
                showOptionPicker(cmd, title);
            }
        }
    };

    private void showOptionPicker(String cmd, String title) {
        // cmd holds one of the decimal ids from itemClickListener, so parsing succeeds for every
        // row wired there.
        int command = Integer.parseInt(cmd);
        if (TextUtils.isEmpty(cmd)) {
            return;
        }

        // Reads the shared UnifiedLink map at tap time. A command the device does not report, or
        // one with no option list, opens no picker.
        Command mCommand = UnifiedLink.getInstance().commands().get(cmd);
        if (mCommand == null || mCommand.getOptions() == null) {
            return;
        }

        // The callback keeps cmd and its parsed int, so the chosen index is matched against the
        // same command when the user confirms.
        optionPicker = new OptionPickerBuilder(getContext(), (options1, option2, options3, v) -> onOptionChosen(cmd, command, options1, option2, options3, v))
                .setVisibleItemCount(5)
                .build();

        List<String> optionList = new ArrayList<>();
        for (Option option : mCommand.getOptions()) {
            // 视频分辨率附带额外说明
            if (command == 1000) {
                String extra = option.getExtra();
                if (!TextUtils.isEmpty(extra)) {
                    optionList.add(option.getDisplay() + "(" + extra + ")");
                } else {
                    optionList.add(option.getDisplay());
                }
            } else {
                optionList.add(option.getDisplay());
            }
        }
        optionPicker.setTitleText(title);
        optionPicker.setOptions(optionList);
        // Starts the wheel on the device's active option, so confirming without scrolling resends
        // the current value.
        optionPicker.setSelectedOption(mCommand.getActive());

        optionPicker.show();
    }

    private void onOptionChosen(String cmd, int command, int options1, int option2, int options3, View v) {
        // Checked when the choice is made, not when the picker opens. Both flags stop the change
        // with a toast.
        if (recording) {
            ToastUtils.show(getString(R.string.preview_tip_stop_rec));
            return;
        }

        if (photographing) {
            ToastUtils.show(getString(R.string.preview_tip_stop_photo));
            return;
        }

        // The map is read again at confirm time. options1 picks the right option only while the
        // command's option list is unchanged since the picker was built.
        Command mCommand = UnifiedLink.getInstance().commands().get(cmd);
        if (mCommand == null || mCommand.getOptions() == null) {
            return;
        }

        // options1 is the picker row index. Row order matches getOptions order because the display
        // list was built by iterating that list.
        Option option = mCommand.getOptions().get(options1);
        String param = option.getParam();

        // An option with an empty param sends nothing, so a row with no device value is selectable
        // but has no effect.
        if (TextUtils.isEmpty(param)) {
            return;
        }

        // Each id calls its own presenter setter with the raw param. Resolution changes (1000 and
        // 2000) are also logged to analytics first.
        switch (command) {
            case 1000:
                MobclickAgent.onEvent(getActivity(), "moveSize");
                mPresenter.setRecordingResolution(param);
                break;
            case 1001:
                mPresenter.setLoopRecordingParam(param);
                break;
            case 1003:
                mPresenter.setMotionDetectionState(param);
                break;
            case 1004:
                mPresenter.setRecordingAudio(param);
                break;
            case 1005:
                mPresenter.setDateWaterMarkState(param);
                break;
            case 1006:
                mPresenter.setPIPState(param);
                break;
            case 1007:
                mPresenter.setTimeLapseRecordingParam(param);
                break;
            case 1008:
                mPresenter.setParkingTimeLapseRecordingFPS(param);
                break;
            case 1009:
                mPresenter.setParkingTimeLapseRecordingDuration(param);
                break;
            case 1010:
                mPresenter.setWDRHDRState(param);
                break;
            case 1011:
                mPresenter.setVideoCodecType(param);
                break;
            case 1012:
                mPresenter.setMirrorState(param);
                break;
            case 1013:
                mPresenter.setFlipState(param);
                break;
            case 1014:
                mPresenter.setLDCState(param);
                break;
            case 1015:
                mPresenter.setLightFrequency(param);
                break;
            case 2000:
                MobclickAgent.onEvent(getActivity(), "photoSize");
                mPresenter.setPhotoResolution(param);
                break;
            case 2001:
                mPresenter.setTimedPhoto(param);
                break;
            case 2002:
                mPresenter.setContinueShot(param);
                break;
            case 2003:
                mPresenter.setPhotoQuality(param);
                break;
            case 2004:
                mPresenter.setPhotoColor(param);
                break;
            case 3000:
                mPresenter.setEV(param);
                break;
            case 3001:
                mPresenter.setWhiteBalance(param);
                break;
            case 3002:
                mPresenter.setSharpness(param);
                break;
            case 3003:
                mPresenter.setISO(param);
                break;
            case 4000:
                mPresenter.setTVFormat(param);
                break;
            case 4001:
                mPresenter.setDeviceLanguage(param);
                break;
            case 4002:
                mPresenter.setScreenOffDelay(param);
                break;
            case 4003:
                mPresenter.setParkingGuardParam(param);
                break;
            case 4034:
                mPresenter.setArtificialIntelligenceParam(param);
                break;
            case 4004:
                mPresenter.setGSensorSensitivity(param);
                break;
            case 4005:
                mPresenter.setVolume(param);
                break;
            case 4006:
                mPresenter.setScreenBrightness(param);
                break;
            case 4007:
                mPresenter.setKeyTone(param);
                break;
            case 4008:
                mPresenter.setBootSound(param);
                break;
            case 4009:
                mPresenter.setUSBMode(param);
                break;
            case 4010:
                mPresenter.setPowerOff(param);
                break;
            default:
                break;
        }
    }

    /**
     * A null group is a no-op. The group becomes VISIBLE when at least one direct child is a
     * visible MenuItemView, and otherwise GONE.
     */
    private void updateGroupVisibility(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }

        int count = viewGroup.getChildCount();
        boolean hasVisibleChild = false;

        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            // Children that are not MenuItemView are ignored. A group whose only visible child is
            // something else, such as a header, still collapses.
            if (view.getVisibility() == View.VISIBLE && view instanceof MenuItemView) {
                hasVisibleChild = true;
                break;
            }
        }

        // For example, if timedPhoto is the only visible MenuItemView in photoGroup and is then
        // hidden, the loop finds none and photoGroup becomes GONE.
        viewGroup.setVisibility(hasVisibleChild ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles the rows that need text input or a confirmation before a device call. The inner
     * methods are bound as button or confirm callbacks.
     */
    private final View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same recording and photographing guard as onOptionChosen is checked before any
            // dialog opens.
            if (recording) {
                ToastUtils.show(getString(R.string.preview_tip_stop_rec));
                return;
            }

            if (photographing) {
                ToastUtils.show(getString(R.string.preview_tip_stop_photo));
                return;
            }

            switch (v.getId()) {
                case R.id.menu_item_ssid:
                    inputDialog.setTitle(getString(R.string.menu_input_dialog_title_ssid));
                    inputDialog.setMessage(getString(R.string.menu_input_dialog_message_ssid));
                    inputDialog.setInput(mPresenter.getSsid());
                    inputDialog.show();
                    // The positive button's listener is set after show(), and confirmSsid decides
                    // when to dismiss. Only the accepted and unchanged paths call dismiss, so a
                    // rejected entry leaves the dialog open.
                    inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::confirmSsid);
                    break;
                case R.id.menu_item_wifi_pwd:
                    inputDialog.setTitle(getString(R.string.menu_input_dialog_title_password));
                    inputDialog.setMessage(getString(R.string.menu_input_dialog_message_password));
                    inputDialog.setInput(mPresenter.getPassphrase());
                    inputDialog.show();
                    inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::confirmPassword);
                    break;
                case R.id.menu_item_format_emmc:
                    MobclickAgent.onEvent(getActivity(), "formatEMMC");
                    confirmDialog.setTitle(getString(R.string.menu_confirm_dialog_message_format_emmc));
                    // The shared confirmDialog gets a new listener each time, so it runs the
                    // action of the row that opened it last.
                    confirmDialog.setListener(this::formatEmmc);
                    confirmDialog.show();
                    break;
                case R.id.menu_item_format_tf_card:
                    MobclickAgent.onEvent(getActivity(), "formatTFCard");
                    confirmDialog.setTitle(getString(R.string.menu_confirm_dialog_message_format_tf_card));
                    confirmDialog.setListener(this::formatTfCard);
                    confirmDialog.show();
                    break;
                case R.id.menu_item_reset:
                    confirmDialog.setTitle(getString(R.string.menu_confirm_dialog_message_reset));
                    confirmDialog.setListener(this::resetSystem);
                    confirmDialog.show();
                    break;
                default:
                    break;
            }
        }

        private void confirmSsid(View view) {
            // An SSID must be 1 to 24 characters. Input equal to the presenter's current SSID
            // closes the dialog with a "no change" toast and sends nothing.
            if (TextUtils.isEmpty(inputDialog.getInput())) {
                ToastUtils.show(getString(R.string.menu_input_dialog_no_input));
            } else if (inputDialog.getInput().length() > 24) {
                ToastUtils.show(getString(R.string.menu_input_dialog_more_input));
            } else {
                if (inputDialog.getInput().equals(mPresenter.getSsid())) {
                    ToastUtils.show(getString(R.string.menu_input_dialog_no_change));
                    inputDialog.dismiss();
                } else {
                    mPresenter.setWiFiSSID(inputDialog.getInput());
                    inputDialog.dismiss();
                }
            }
        }

        private void confirmPassword(View view) {
            if (TextUtils.isEmpty(inputDialog.getInput())) {
                ToastUtils.show(getString(R.string.menu_input_dialog_no_input));
            } else if (inputDialog.getInput().length() < 8) {
                ToastUtils.show(getString(R.string.menu_input_dialog_less_input));
            } else if (inputDialog.getInput().length() > 24) {
                ToastUtils.show(getString(R.string.menu_input_dialog_more_input));
            } else {
                if (inputDialog.getInput().equals(mPresenter.getPassphrase())) {
                    ToastUtils.show(getString(R.string.menu_input_dialog_no_change));
                    inputDialog.dismiss();
                } else {
                    mPresenter.setWiFiPassphrase(inputDialog.getInput());
                    inputDialog.dismiss();
                }
            }
        }

        private void formatEmmc() {
            // 0 selects eMMC, the same number updateStorageSpace uses for the eMMC row.
            mPresenter.formatMemoryCard(String.valueOf(0));
        }

        private void formatTfCard() {
            // 1 selects the TF card, matching type 1 in updateStorageSpace.
            mPresenter.formatMemoryCard(String.valueOf(1));
        }

        private void resetSystem() {
            // The presenter's result comes back through onSystemReset, which asks a
            // PreviewActivity host to reconnect or exit.
            mPresenter.resetDevice();
        }
    };
}
