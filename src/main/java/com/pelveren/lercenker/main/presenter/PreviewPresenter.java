/*
 * Drives the camera preview screen by sending requests through the UnifiedLink proxy and passing
 * the results to PreviewContract.View. A startup chain runs in this order: loadCommands, the
 * external card state, the live stream URLs, the work mode (set or read, as preferSetWorkMode
 * picks), the camera clock, the battery level and finally the recording state. Each step starts
 * the next one on success, or on one of three card error codes, unless a silent flag stops it. A
 * timeout in any step starts a getVersion probe, and the screen is finished if that probe also
 * times out. Mode switches chain several requests that reset the old child setting, set the parent
 * mode and apply the new child setting, and workMode changes only when the last request succeeds.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.Option;
import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.DisposablePresenter;

import io.reactivex.observers.DisposableObserver;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallbackObserver;
import unnamed.OptionValueParser;
import unnamed.PreferenceStore;
import unnamed.PreviewContract;
import unnamed.ViewStateManager;
import unnamed.WorkModes;

/**
 * 预览界面业务逻辑
 */
public class PreviewPresenter extends DisposablePresenter<PreviewContract.View> implements PreviewContract.Presenter {
    // 自拍时间值，-1 表示没有值、0 表示关闭定时、其余大于0的值表示定时
    private int timerValue = 0;

    // 延时摄影时间值，-1 表示没有值、0 表示关闭、其余大于0的值表示开启延时摄影
    private int timeLapseValue = -1;

    // 是否启用定时拍照，根据定时拍照的命令 timed_capture 状态判断
    private boolean timedCaptureEnabled = false;

    // 外接卡状态
    private int cardState = -1;

    // 预览地址，key 为工作模式
    private Map<Integer, String> liveStreamUrls = new HashMap<>();

    // 工作模式
    private WorkMode workMode = new WorkMode();

    // 电池电量，-1 为初始值
    private int batteryLevel = -1;

    // 是否正在录像（包括延时摄影）
    private boolean recording = false;

    // 录像时是否录制声音
    private boolean audioEnabled = false;

    // 是否正在拍照
    private boolean takingPhoto = false;

    // 拉取预览地址后优先设置相机拍摄模式，否则从相机拉取拍摄模式
    private boolean preferSetWorkMode = true;

    /**
     * The view is held by DisposablePresenter, and every observer below is attached to its
     * disposables container with attachTo before it is handed to the proxy.
     */
    public PreviewPresenter(PreviewContract.View view) {
        super(view);
    }

    @Override
    public void bindContext(Context context) {

    }

    /**
     * 获取相机拍摄模式
     *
     * @param silent 是否进行静默更新，静默更新不更新预览地址，也不同步相机时间
     */
    @Override
    public void fetchWorkMode(boolean silent) {
        // The mode the camera reports is refined with locally parsed settings before it becomes
        // workMode. A reported 0 becomes 3 when timedCaptureEnabled is true, and a reported 1
        // becomes 4 when timeLapseValue is above 0. For example, a reported 1 with timeLapseValue
        // 5 gives 4, while 0 or -1 gives 1. Those fields come from loadCommands or command pushes,
        // so the refinement only applies if they were parsed first.
        UnifiedLink.getInstance().proxy().getWorkMode(new ApiCallbackObserver<Integer>(false) {
            @Override
            protected void onSuccess(Integer mode) {
                // A reported 2 is not mapped locally. The current local workMode is pushed back to
                // the camera instead, and that call continues the chain itself.
                if (mode == 2) {
                    // 模式 2 时重新设置相机拍摄模式
                    syncWorkModeToCamera(false);
                } else {
                    if (mode == 0) {
                        // 当前相机模式为拍照，根据高级设置状态设置为定时拍照或拍照模式
                        mode = timedCaptureEnabled ? 3 : 0;
                    } else if (mode == 1) {
                        // 当前相机模式为录像，根据延时摄影时间值判断是否为延时摄影
                        mode = timeLapseValue > 0 ? 4 : 1;
                    }

                    // Any reported value other than 0, 1 and 2 is passed to WorkModes.of
                    // unchanged.
                    workMode = WorkModes.of(mode);
                    getView().showWorkMode(workMode);

                    if (!silent) {
                        // 根据最新的拍摄模式更新预览视频地址
                        updatePreviewUrl();

                        // 非静默更新状态下需要同步相机时间
                        String formattedDateAndTime = new SimpleDateFormat("yyyyMMddHHmmss")
                                .format(new Date());
                        // The timestamp is the local time formatted as year, month, day, hour,
                        // minute and second digits and then read as a Long. It is therefore a
                        // 14-digit decimal number, not epoch milliseconds.
                        syncDateAndTime(Long.valueOf(formattedDateAndTime), false);
                    }
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                // Errors take one of three paths. A socket timeout starts the connection probe. A
                // UnifiedLinkException with a card error code continues the chain as if the read
                // had succeeded, but leaves workMode unchanged. Any other failure ends the chain
                // with nothing shown.
                if (isTimeout(e)) {
                    checkVersionOrExit();
                } else if (isUnifiedLinkError(e)) {
                    int code = ((UnifiedLinkException) e).getCode();
                    if (isCardError(code)) {
                        if (!silent) {
                            // 板卡异常，仅在非静默更新时更新预览地址
                            updatePreviewUrl();

                            // 同步最新时间
                            String formattedDateAndTime = new SimpleDateFormat("yyyyMMddHHmmss")
                                    .format(new Date());
                            syncDateAndTime(Long.valueOf(formattedDateAndTime), false);
                        }
                    }
                }
            }
        }.attachTo(getDisposables()));
    }

    @Override
    public void fetchRecordingState() {
        // This is the last link of the startup chain and starts no further request. The second
        // argument to the view is false here, while the user toggle in setRecordingState passes
        // true.
        UnifiedLink.getInstance().proxy().getRecordingState(new ApiCallbackObserver<Boolean>(true) {
            @Override
            protected void onSuccess(Boolean recording) {
                PreviewPresenter.this.recording = recording;
                getView().setRecordingState(PreviewPresenter.this.recording, false);
            }

            @Override
            protected void onFailure(Throwable throwable) {
                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                }
            }
        }.attachTo(getDisposables()));
    }

    @Override
    public void fetchLiveStreamUrls(boolean silent) {
        // When silent is false, both outcomes continue the chain, and preferSetWorkMode chooses
        // between pushing the local workMode to the camera and reading the camera's mode. When
        // silent is true, only the URL map is refreshed.
        UnifiedLink.getInstance().proxy().getLiveStreamUrl(new ApiCallbackObserver<Map<Integer, String>>(false) {
            @Override
            protected void onFailure(Throwable e) {
                if (isTimeout(e)) {
                    checkVersionOrExit();
                } else if (isUnifiedLinkError(e)) {
                    int code = ((UnifiedLinkException) e).getCode();
                    if (isCardError(code)) {
                        if (!silent) {
                            // 板卡异常，仅在非静默更新时继续同步拍摄模式
                            if (preferSetWorkMode) {
                                syncWorkModeToCamera(false);
                            } else {
                                fetchWorkMode(false);
                            }
                        }
                    }
                }
            }

            @Override
            protected void onSuccess(Map<Integer, String> liveUrlMap) {
                // The map is replaced rather than merged, so a mode missing from the new reply
                // yields a null URL in later updatePreviewUrl calls.
                liveStreamUrls.clear();
                liveStreamUrls.putAll(liveUrlMap);

                if (!silent) {
                    // 继续同步拍摄模式
                    if (preferSetWorkMode) {
                        syncWorkModeToCamera(false);
                    } else {
                        fetchWorkMode(false);
                    }
                }
            }
        }.attachTo(getDisposables()));
    }

    @Override
    public void fetchCardStateAndRefresh(boolean silently, boolean cardOnly, boolean showTip) {
        // cardState is stored before the view is told, so getCardState reflects the latest reply
        // even when silently ends the chain straight after.
        UnifiedLink.getInstance().proxy().getExternalCardState(new ApiCallbackObserver<Integer>(silently) {
            @Override
            protected void onSuccess(Integer state) {
                cardState = state;
                // showTip only reaches the view. refreshCommands passes true, while the load
                // chain passes false.
                getView().showCardState(state, showTip);
                // 如果是静默则退出
                if (silently) {
                    return;
                }

                // cardOnly ends the chain after the card state is shown. silently ends it even
                // earlier, before this check.
                if (!cardOnly) {
                    // 拉取预览地址
                    fetchLiveStreamUrls(false);
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // A failed card query never calls showCardState, so the view keeps its previous
                // card display. Only a card error code with silently false and cardOnly false
                // continues to the stream URLs.
                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                } else if (isUnifiedLinkError(throwable)) {
                    int code = ((UnifiedLinkException) throwable).getCode();
                    if (isCardError(code)) {
                        if (silently) {
                            return;
                        }

                        if (!cardOnly) {
                            // 拉取预览地址
                            fetchLiveStreamUrls(false);
                        }
                    }
                }
            }
        }.attachTo(getDisposables()));
    }

    @Override
    public void loadCommands(Context context, boolean updateTitle) {
        // Commands arrive keyed by the decimal string of their id, hence String.valueOf for 1001,
        // 1007 and 2001. The three parse calls must run before the card-state fetch, because the
        // chain that fetch starts can reach fetchWorkMode, which reads timedCaptureEnabled and
        // timeLapseValue. Each parse method also handles a missing command.
        UnifiedLink.getInstance().proxy().loadCommands(context, new ApiCallbackObserver<Map<String, Command>>(true) {
            @Override
            protected void onSuccess(Map<String, Command> commandMap) {
                getView().setCommands(commandMap);

                // 根据指令值更新实例变量
                Command timerCommand = commandMap.get(String.valueOf(1001));
                parseTimerCommand(timerCommand);

                Command timeLapseCommand = commandMap.get(String.valueOf(1007));
                parseTimeLapseCommand(timeLapseCommand);

                Command timedCaptureCommand = commandMap.get(String.valueOf(2001));
                parseTimedCaptureCommand(timedCaptureCommand);

                // 从相机拉取外接卡状态
                fetchCardStateAndRefresh(false, false, false);

                if (updateTitle) {
                    // updateModeTitle reads the command map held by UnifiedLink and the current
                    // workMode. At this point workMode is still the value from before the chain,
                    // because the mode step has not run yet.
                    updateModeTitle();
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                } else if (isUnifiedLinkError(throwable)) {
                    int code = ((UnifiedLinkException) throwable).getCode();
                    // On a card error no command map is delivered, so setCommands and the three
                    // parse steps are skipped and the fields keep their earlier values. The rest
                    // of the chain still runs.
                    if (isCardError(code)) {
                        // 从相机拉取外接卡状态
                        fetchCardStateAndRefresh(false, false, false);

                        if (updateTitle) {
                            updateModeTitle();
                        }
                    }
                }
            }
        }.attachTo(getDisposables()));
    }

    @Override
    public void fetchBatteryLevel(boolean silent) {
        // The level is stored before it is shown, so the field and the view agree. The chain moves
        // on to the recording state only when silent is false.
        UnifiedLink.getInstance().proxy().getBattery(new ApiCallbackObserver<Integer>(false) {
            @Override
            protected void onSuccess(Integer batteryLevel) {
                PreviewPresenter.this.batteryLevel = batteryLevel;
                getView().setBatteryLevel(PreviewPresenter.this.batteryLevel);
                if (!silent) {
                    // 同步步骤进行到最后一步，即更新预览页当前录像状态
                    fetchRecordingState();
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                if (isTimeout(e)) {
                    checkVersionOrExit();
                } else if (isUnifiedLinkError(e)) {
                    int code = ((UnifiedLinkException) e).getCode();
                    if (isCardError(code)) {
                        if (!silent) {
                            // 同步步骤进行到最后一步，即更新预览页当前录像状态
                            fetchRecordingState();
                        }
                    }
                }
            }
        }.attachTo(getDisposables()));
    }

    /**
     * 是否为板卡异常
     *
     * @param code 错误码
     * @return true - 表示为板卡异常，false - 表示为非板卡异常
     */
    private boolean isCardError(int code) {
        // Codes 201, 301 and 402 are the only ones that let a failed step continue the startup
        // chain. Any other UnifiedLinkException code ends the chain at that step.
        return code == 201 || code == 301 || code == 402;
    }

    @Override
    public void syncDateAndTime(Long dateAndTime, boolean silent) {
        // The boolean in the reply is ignored, so any success continues to the battery step when
        // silent is false.
        UnifiedLink.getInstance().proxy().setDateAndTime(dateAndTime, new ApiCallbackObserver<Boolean>(false) {
            @Override
            protected void onSuccess(Boolean success) {
                if (!silent) {
                    // 继续拉取电池电量
                    fetchBatteryLevel(false);
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                if (isTimeout(e)) {
                    checkVersionOrExit();
                } else if (isUnifiedLinkError(e)) {
                    int code = ((UnifiedLinkException) e).getCode();
                    if (isCardError(code)) {
                        if (!silent) {
                            // 继续拉取电池电量
                            fetchBatteryLevel(false);
                        }
                    }
                }
            }
        }.attachTo(getDisposables()));
    }

    /**
     * 在视频录制时进行拍照操作
     */
    @Override
    public void takePicDuringRecording() {
        // The request is sent with an empty string argument. Success and failure each show their
        // own toast, and a timeout also starts the connection probe.
        UnifiedLink.getInstance().proxy().takePicDuringRecording("", new ApiCallbackObserver<Boolean>(true) {
            @Override
            protected void onSuccess(Boolean aBoolean) {
                getView().showToast(R.string.preview_tip_capture_ok);
            }

            @Override
            protected void onFailure(Throwable throwable) {
                getView().showToast(R.string.preview_tip_capture_fail);
                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                }
            }
        }.attachTo(getDisposables()));
    }

    /**
     * 拍照
     */
    @Override
    public void takePicture() {
        UnifiedLink.getInstance().proxy().takePic(new ApiCallbackObserver<Boolean>(true) {
            @Override
            protected void onSuccess(Boolean aBoolean) {
                // The flag flips only in timed capture, where one press starts and the next stops
                // it. In plain photo mode it stays false, and each success reports that to the view.
                if (WorkModes.TIMED_CAPTURE.equals(workMode)) {
                    // 仅在该模式下进行标记切换
                    takingPhoto = !takingPhoto;
                }

                getView().setTimedCaptureState(takingPhoto);
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // setCaptureEnabled receives the inverse of takingPhoto. The capture control is
                // therefore enabled after a failure unless a timed capture is marked as running.
                getView().setCaptureEnabled(!takingPhoto);

                // 存储空间已满的情况下弹框提示
                boolean showToast = true;
                // Code 403 replaces the generic shooting-failure toast with the card-full toast. A
                // timeout starts the probe and still shows the generic toast, because showToast
                // stays true.
                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                } else if (isUnifiedLinkError(throwable)) {
                    int code = ((UnifiedLinkException) throwable).getCode();
                    if (code == 403) {
                        showToast = false;
                        getView().showToast(R.string.tip_tf_card_full);
                    }
                }

                if (showToast) {
                    getView().showToast(R.string.preview_shooting_fail);
                }
            }
        }.attachTo(getDisposables()));
    }

    /**
     * 设置录像模式的开启或关闭状态
     *
     * @param option 指令支持设置的有效值，"1" 为开始录像
     */
    @Override
    public void setRecordingState(String option) {
        // Requests are sent only while workMode equals TIME_LAPSE or VIDEO. In any other mode the
        // call does nothing, and no callback reaches the view.
        if (WorkModes.TIME_LAPSE.equals(getWorkMode()) ||
                WorkModes.VIDEO.equals(getWorkMode())) {
            UnifiedLink.getInstance().proxy().setRecordingState(option, new ApiCallbackObserver<Boolean>(true) {
                @Override
                protected void onSuccess(Boolean success) {
                    // The new flag comes from the option that was sent, not from the camera reply:
                    // "1" sets recording to true and any other string sets it to false.
                    recording = "1".equals(option);
                    getView().setRecordingState(recording, true);
                }

                @Override
                protected void onFailure(Throwable throwable) {
                    // This uses the same pattern as takePicture's failure: the control is
                    // re-enabled unless recording is true, and code 403 swaps in the card-full
                    // toast for the generic recording-failure toast.
                    getView().setCaptureEnabled(!recording);

                    // 存储空间已满的情况下弹框提示
                    boolean showToast = true;
                    if (isTimeout(throwable)) {
                        checkVersionOrExit();
                    } else if (isUnifiedLinkError(throwable)) {
                        int code = ((UnifiedLinkException) throwable).getCode();
                        if (code == 403) {
                            showToast = false;
                            getView().showToast(R.string.tip_tf_card_full);
                        }
                    }

                    if (showToast) {
                        getView().showToast(R.string.preview_tip_record_fail);
                    }
                }
            }.attachTo(getDisposables()));
        }
    }

    /**
     * 检查外接卡状态，可用时按当前模式拍照或切换录像状态
     */
    public void fetchCardStateAndCapture() {
        // Runs a card check before a shutter action. A state other than 0 blocks the action,
        // unless UnifiedLink reports dual memory support, in which case the action goes ahead
        // whatever the card state.
        UnifiedLink.getInstance().proxy().getExternalCardState(new ApiCallbackObserver<Integer>(false) {
            @Override
            protected void onSuccess(Integer state) {
                cardState = state;
                boolean hasDualMemoryFunction = UnifiedLink.getInstance().hasDualMemoryFunction();
                if (cardState != 0 && !hasDualMemoryFunction) {
                    // 外接卡不可用，按失败处理
                    getView().showCardState(state, true);
                    // The failure is signalled by calling this observer's own onError with a bare
                    // Throwable. That Throwable is neither a timeout nor a UnifiedLinkException,
                    // so isTimeout and isUnifiedLinkError both return false for it.
                    onError(new Throwable());
                } else {
                    // Modes 0 and 3 take a picture. Modes 1 and 4 toggle recording, sending "0"
                    // while recording is true and "1" otherwise. Any other mode value does
                    // nothing.
                    int mode = workMode.getMode();
                    if (mode == 0 || mode == 3) {
                        takePicture();
                    } else if (mode == 1 || mode == 4) {
                        setRecordingState(recording ? "0" : "1");
                    }
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // The shutter is re-enabled using the same mode split as the success path. Apart
                // from the timeout probe, the error is not reported.
                int mode = workMode.getMode();
                if (mode == 0 || mode == 3) {
                    getView().setCaptureEnabled(!takingPhoto);
                } else if (mode == 1 || mode == 4) {
                    getView().setCaptureEnabled(!recording);
                }

                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                }
            }
        }.attachTo(getDisposables()));
    }

    /**
     * 是否为网络请求超时异常
     *
     * @param e 被监控的异常信息
     * @return true - 网络请求超时；false - 不是网络请求超时
     */
    private boolean isTimeout(Throwable e) {
        return (e instanceof SocketTimeoutException);
    }

    /**
     * 是否为 UnifiedLink 工程抛出的异常
     *
     * @param e 被监控的异常信息
     * @return true - 是 UnifiedLink 工程抛出的异常；false - 不是 UnifiedLink 工程抛出的异常
     */
    private boolean isUnifiedLinkError(Throwable e) {
        return (e instanceof UnifiedLinkException);
    }

    /**
     * 切换录像时是否录制声音
     */
    @Override
    public void toggleRecordingAudio() {
        // The wanted option is the opposite of the current flag: when enabled, look for the value
        // "OFF", and when disabled, look for "ON". The first matching option in list order wins.
        String value = audioEnabled ? "OFF" : "ON";

        // 根据选项值匹配对应的 ON/OFF 选项
        int index = -1;
        String param = null;

        Command command = UnifiedLink.getInstance().commands().get(String.valueOf(1004));
        List<Option> options = command.getOptions();

        if (options != null && !options.isEmpty()) {
            for (int i = 0; i < options.size(); i++) {
                Option option = options.get(i);
                if (value.equals(option.getValue())) {
                    param = option.getParam();
                    index = i;

                    break;
                }
            }

            if (index < 0) {
                // 没有找到匹配的值，直接返回不做处理
                return;
            }

            // With no matching option, or with an empty param on the match, nothing is sent and
            // audioEnabled stays as it was.
            if (!TextUtils.isEmpty(param)) {
                UnifiedLink.getInstance().proxy().setRecordingAudio(param, new ApiCallbackObserver<Boolean>(true) {
                    @Override
                    protected void onSuccess(Boolean aBoolean) {
                        // The flag flips only after the camera accepts, so a failed request leaves
                        // the local flag at its previous value.
                        audioEnabled = !audioEnabled;
                    }

                    @Override
                    protected void onFailure(Throwable throwable) {
                        if (isTimeout(throwable)) {
                            checkVersionOrExit();
                        }
                    }
                }.attachTo(getDisposables()));
            }
        }
    }

    @Override
    public void fetchRecordingTime() {
        // The recording time from the camera seeds the view's timer through startTimer. A timeout
        // starts the connection probe.
        UnifiedLink.getInstance().proxy().getRecordingTime(new ApiCallbackObserver<Integer>(true) {
            @Override
            protected void onSuccess(Integer recordingTime) {
                getView().startTimer(recordingTime);
            }

            @Override
            protected void onFailure(Throwable throwable) {
                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                }
            }
        }.attachTo(getDisposables()));
    }

    @Override
    public void switchPipState() {
        // Cycles the active PIP option forward with wrap-around. With three options, active 0
        // sends option 1, active 1 sends option 2, and active 2 (size minus one) wraps to option
        // 0. Any active value at or above the last index also wraps to 0.
        Command command = UnifiedLink.getInstance().commands().get(String.valueOf(1006));
        if (command != null && command.getOptions() != null && !command.getOptions().isEmpty()) {
            int active = command.getActive();
            if (active >= command.getOptions().size() - 1) {
                active = 0;
            } else {
                active += 1;
            }

            String param = command.getOptions().get(active).getParam();

            // Nothing local changes on success. handleCommandStates refreshes the preview URL when
            // a 1006 command state arrives.
            UnifiedLink.getInstance().proxy().setPIPState(param, new ApiCallbackObserver<Boolean>(true) {
                @Override
                protected void onSuccess(Boolean aBoolean) {

                }

                @Override
                protected void onFailure(Throwable throwable) {
                    if (isTimeout(throwable)) {
                        checkVersionOrExit();
                    }
                }
            }.attachTo(getDisposables()));
        }
    }

    /**
     * 检测版本，如果版本检测超时说明可能已经掉线，直接退出界面即可
     */
    private void checkVersionOrExit() {
        // This is a second-stage probe: only a getVersion request that itself times out finishes
        // the view, while a reply or any other error leaves the screen open. Several failing steps
        // can each start their own probe.
        UnifiedLink.getInstance().proxy().getVersion(new ApiCallbackObserver<String>(true) {
            @Override
            protected void onSuccess(String s) {
                // 查询版本仅仅是为验证是否存在超时，不做任何处理
            }

            @Override
            protected void onFailure(Throwable e) {
                if (isTimeout(e)) {
                    // 检测版本超时说明需要退出该页面
                    getView().finish();
                }
            }
        }.attachTo(getDisposables()));
    }

    /**
     * Passes the command id and value to UnifiedLink unchanged. No local field is updated here, so
     * parsed values such as timerValue change only when a command state arrives or the commands
     * are reloaded.
     */
    public void resetCommand(int id, String value) {
        UnifiedLink.getInstance().resetCommand(id, value);
    }

    /**
     * takingPhoto changes only in takePicture while the mode is TIMED_CAPTURE, so this reports
     * whether a timed capture is marked as running.
     */
    public boolean isTakingPhoto() {
        return takingPhoto;
    }

    /**
     * 切换工作模式，支持分镜切换、子分镜切换、分镜与子分镜之间的切换
     *
     * @param mode        切换至的模式
     * @param showLoading 切换过程中是否展示加载状态
     */
    @Override
    public void changeWorkMode(WorkMode mode, boolean showLoading) {
        // Picks one of seven paths based on whether the target and the current workMode are child
        // modes and whether their parents match. Together the conditions cover every combination.
        // A top-level target equal to the current top-level mode still goes through applyWorkMode
        // and is sent again.
        if (!mode.isChild() && !workMode.isChild()) {
            // 分镜模式间切换
            applyWorkMode(mode.getMode(), showLoading);
        } else if (mode.isChild() && !workMode.isChild() && mode.getParent() != workMode.getMode()) {
            // 从分镜切换至子分镜模式间切换
            switchToChildMode(mode.getParent(), mode.getMode(), showLoading);
        } else if (mode.isChild() && !workMode.isChild() && mode.getParent() == workMode.getMode()) {
            // 从分镜切换至当前分镜下某个子模式间切换
            switchToChildOfMode(mode.getMode(), showLoading);
        } else if (!mode.isChild() && workMode.isChild() && mode.getMode() != workMode.getParent()) {
            // 从子分镜切换至分镜间切换
            switchFromChildMode(workMode.getMode(), mode.getMode(), showLoading);
        } else if (!mode.isChild() && workMode.isChild() && mode.getMode() == workMode.getParent()) {
            // 从子分镜切换至所属分镜间切换
            switchChildToParent(workMode.getMode(), mode.getMode(), showLoading);
        } else if (mode.isChild() && workMode.isChild() && mode.getParent() == workMode.getParent()) {
            // 子分镜内模式切换
            switchSameParentMode(workMode.getMode(), mode.getMode(), showLoading);
        } else if (mode.isChild() && workMode.isChild() && mode.getParent() != workMode.getParent()) {
            // 子分镜所属分镜不同间子模式切换
            switchChildModeAndParent(workMode.getMode(), mode.getParent(), mode.getMode(), showLoading);
        }
    }

    /**
     * 设置拍摄模式
     *
     * @param mode        期望切换到的拍摄模式
     * @param showLoading 切换过程中是否显示加载对话框
     */
    private void applyWorkMode(int mode, boolean showLoading) {
        // WorkModes.of(mode) replaces workMode only after the camera accepts. On failure, the view
        // is shown the unchanged workMode, which rolls back whatever the view displayed as
        // selected.
        UnifiedLink.getInstance().proxy().setWorkMode(String.valueOf(mode), new ApiCallbackObserver<Boolean>(showLoading) {
            @Override
            protected void onSuccess(Boolean success) {
                // 将状态同步至实例变量
                workMode = WorkModes.of(mode);
                getView().showWorkMode(workMode);

                // 模式切换后进行预览地址更新
                updatePreviewUrl();

                // This compares by reference with WorkModes.TIME_LAPSE, so the recording state is
                // fetched only when WorkModes.of returned that same object.
                if (workMode == WorkModes.TIME_LAPSE) {
                    // 拉取录像状态
                    fetchRecordingState();
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // 模式设置失败表示相机状态没有发生改变，使用当前本地模式覆盖页面更新
                getView().showWorkMode(workMode);
            }
        }.attachTo(getDisposables()));
    }

    /**
     * 从分镜切换至子分镜模式间切换
     *
     * @param parent      期望切换至的子模式所属分镜
     * @param childMode   期望切换至的子模式
     * @param showLoading 切换过程中是否显示加载对话框
     */
    private void switchToChildMode(int parent, int childMode, boolean showLoading) {
        // 设置子模式的单次响应操作
        DisposableObserver<Boolean> childModeOper = new ApiCallbackObserver<Boolean>(showLoading) {
            @Override
            protected void onSuccess(Boolean aBoolean) {
                workMode = WorkModes.of(childMode);
                getView().showWorkMode(workMode);

                // 模式切换后进行预览地址更新
                updatePreviewUrl();
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // 模式设置失败表示相机状态没有发生改变，使用当前本地模式覆盖页面更新
                getView().showWorkMode(workMode);
            }
        }.attachTo(getDisposables());

        // 设置分镜的单次响应操作
        ApiCallbackObserver<Boolean> parentModeOper = new ApiCallbackObserver<Boolean>(false) {
            // Runs after setWorkMode(parent) succeeds and sends the child setting. It uses the
            // stored preference for that child mode if it is non-empty, otherwise the param at
            // option index 1 of the child's command (2001 for mode 3, 1007 for mode 4). Option
            // index 0 is the value the leaving paths send.
            @Override
            protected void onSuccess(Boolean aBoolean) {
                // Only child modes 3 and 4 send a follow-up request. For any other value the chain
                // stops once the parent is set, and workMode keeps its old value.
                if (childMode == 3) {
                    // 读取定时拍照的缓存设置，存在不为空时以设置值为准，否则以指令参数组合为准
                    String cachedTime = PreferenceStore.getInstance().getString("timed_capture", null);
                    if (TextUtils.isEmpty(cachedTime)) {
                        Command command = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
                        cachedTime = command.getOptions().get(1).getParam();
                    }

                    // 读取最新的设置值并设置
                    UnifiedLink.getInstance().proxy().setTimedPhoto(cachedTime, childModeOper);
                } else if (childMode == 4) {
                    // 读取延时摄影的缓存设置，存在不为空时以设置值为准，否则以指令参数组合为准
                    String cachedTime = PreferenceStore.getInstance().getString("time_lapse_recording", null);
                    if (TextUtils.isEmpty(cachedTime)) {
                        Command command = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
                        cachedTime = command.getOptions().get(1).getParam();
                    }

                    // 读取最新的设置值并设置
                    UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(cachedTime, childModeOper);
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // A non-timeout failure at this step ends the switch with no view update, unlike
                // childModeOper's failure, which shows the current workMode again.
                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                }
            }
        }.attachTo(getDisposables());

        // 先设置分镜
        UnifiedLink.getInstance().proxy().setWorkMode(String.valueOf(parent), parentModeOper);
    }

    /**
     * 从分镜切换至当前分镜下某个子模式间切换
     *
     * @param childMode   期望切换至的子模式
     * @param showLoading 切换过程中是否显示加载对话框
     */
    private void switchToChildOfMode(int childMode, boolean showLoading) {
        // The camera is already in the parent mode, so only the child setting is sent, using the
        // same rule of cached preference or option index 1. Child values other than 3 and 4 send
        // nothing, and the observer is never used.
        ApiCallbackObserver<Boolean> observer = new ApiCallbackObserver<Boolean>(showLoading) {
            @Override
            protected void onSuccess(Boolean aBoolean) {
                workMode = WorkModes.of(childMode);
                getView().showWorkMode(workMode);

                // 模式切换后进行预览地址更新
                updatePreviewUrl();
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // 模式设置失败表示相机状态没有发生改变，使用当前本地模式覆盖页面更新
                getView().showWorkMode(workMode);
            }
        }.attachTo(getDisposables());

        // 单独处理延时摄影和定时拍照的模式
        if (childMode == 3) {
            // 读取定时拍照的缓存设置，存在不为空时以设置值为准，否则以指令参数组合为准
            String cachedTime = PreferenceStore.getInstance().getString("timed_capture", null);
            if (TextUtils.isEmpty(cachedTime)) {
                Command command = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
                cachedTime = command.getOptions().get(1).getParam();
            }

            // 读取最新的设置值并设置
            UnifiedLink.getInstance().proxy().setTimedPhoto(cachedTime, observer);
        } else if (childMode == 4) {
            // 读取延时摄影的缓存设置，存在不为空时以设置值为准，否则以指令参数组合为准
            String cachedTime = PreferenceStore.getInstance().getString("time_lapse_recording", null);
            if (TextUtils.isEmpty(cachedTime)) {
                Command command = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
                cachedTime = command.getOptions().get(1).getParam();
            }

            // 读取最新的设置值并设置
            UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(cachedTime, observer);
        }
    }

    /**
     * 从子分镜切换至分镜间切换
     *
     * @param originMode   当前所处的子模式
     * @param parent       期望切换至的分镜
     * @param showLoading  切换过程中是否显示加载对话框
     */
    private void switchFromChildMode(int originMode, int parent, boolean showLoading) {
        // 设置分镜模式的单次响应操作，仅在分镜响应成功的时候才进行后续操作
        DisposableObserver<Boolean> parentModeOper = new ApiCallbackObserver<Boolean>(showLoading) {
            // This observer carries showLoading and is the only one in this chain that touches
            // workMode or the view. A failed reset ends the chain in childModeOper without any
            // view update.
            @Override
            protected void onSuccess(Boolean aBoolean) {
                workMode = WorkModes.of(parent);
                getView().showWorkMode(workMode);

                // 模式切换后进行预览地址更新
                updatePreviewUrl();
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // 模式设置失败表示相机状态没有发生改变，使用当前本地模式覆盖页面更新
                getView().showWorkMode(workMode);
            }
        }.attachTo(getDisposables());

        // 设置子模式的单次响应操作
        ApiCallbackObserver<Boolean> childModeOper = new ApiCallbackObserver<Boolean>(false) {
            @Override
            protected void onSuccess(Boolean aBoolean) {
                // 子模式重置后再切换至分镜
                UnifiedLink.getInstance().proxy().setWorkMode(String.valueOf(parent), parentModeOper);
            }

            @Override
            protected void onFailure(Throwable throwable) {
                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                }
            }
        }.attachTo(getDisposables());

        // 延时摄影和定时拍照操作
        if (originMode == 3) {
            // Leaving a child mode first resets its setting to option 0. Only that success sends
            // setWorkMode for the new top-level mode, and workMode changes only after both
            // succeed.
            Command command = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
            String param = command.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimedPhoto(param, childModeOper);
        } else if (originMode == 4) {
            Command command = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
            String param = command.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(param, childModeOper);
        }
    }

    /**
     * 从子分镜切换至所属分镜间切换
     *
     * @param originMode   当前所处的子模式
     * @param parent       期望切换至的分镜
     * @param showLoading  切换过程中是否显示加载对话框
     */
    private void switchChildToParent(int originMode, int parent, boolean showLoading) {
        // 设置分镜模式的单次响应操作，仅在分镜响应成功的时候才进行后续操作
        ApiCallbackObserver<Boolean> parentModeOper = new ApiCallbackObserver<Boolean>(showLoading) {
            // Returning to the child's own parent needs no setWorkMode call. Resetting the child
            // setting to option index 0 is the whole switch, and its reply decides whether
            // workMode becomes the parent.
            @Override
            protected void onSuccess(Boolean aBoolean) {
                workMode = WorkModes.of(parent);
                getView().showWorkMode(workMode);

                // 模式切换后进行预览地址更新
                updatePreviewUrl();
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // 模式设置失败表示相机状态没有发生改变，使用当前本地模式覆盖页面更新
                getView().showWorkMode(workMode);
            }
        }.attachTo(getDisposables());

        // 延时摄影和定时拍照操作
        if (originMode == 3) {
            // Option index 0 of command 2001 or 1007 is the reset value used by every path that
            // leaves a child mode. An originMode other than 3 or 4 sends nothing.
            Command command = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
            String param = command.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimedPhoto(param, parentModeOper);
        } else if (originMode == 4) {
            Command command = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
            String param = command.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(param, parentModeOper);
        }
    }

    /**
     * 子分镜模式同所属分镜下间切换
     *
     * @param originMode  原子模式
     * @param mode        期望切换至的子分镜
     * @param showLoading 切换过程中是否显示加载对话框
     */
    private void switchSameParentMode(int originMode, int mode, boolean showLoading) {

    }

    /**
     * 子分镜所属分镜不同间子模式切换
     *
     * @param originMode  原子模式
     * @param parent      期望切换至的子分镜所属分镜
     * @param mode        期望切换至的子分镜
     * @param showLoading 切换过程中是否显示加载对话框
     */
    private void switchChildModeAndParent(int originMode, int parent, int mode, boolean showLoading) {
        // 设置子模式的单次响应操作
        DisposableObserver<Boolean> childModeObserver = new ApiCallbackObserver<Boolean>(showLoading) {
            @Override
            protected void onSuccess(Boolean aBoolean) {
                workMode = WorkModes.of(mode);
                getView().showWorkMode(workMode);

                // 模式切换后进行预览地址更新
                updatePreviewUrl();
            }

            @Override
            protected void onFailure(Throwable throwable) {
                getView().showWorkMode(workMode);
            }
        }.attachTo(getDisposables());

        // 设置分镜的单次响应操作
        ApiCallbackObserver<Boolean> parentModeObserver = new ApiCallbackObserver<Boolean>(false) {
            @Override
            protected void onSuccess(Boolean aBoolean) {
                if (mode == 3) {
                    // 读取定时拍照的缓存设置，存在不为空时以设置值为准，否则以指令参数组合为准
                    String cachedTime = PreferenceStore.getInstance().getString("timed_capture", null);
                    if (TextUtils.isEmpty(cachedTime)) {
                        Command command = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
                        cachedTime = command.getOptions().get(1).getParam();
                    }

                    // 读取最新的设置值并设置
                    UnifiedLink.getInstance().proxy().setTimedPhoto(cachedTime, childModeObserver);
                } else if (mode == 4) {
                    // 读取延时摄影的缓存设置，存在不为空时以设置值为准，否则以指令参数组合为准
                    String cachedTime = PreferenceStore.getInstance().getString("time_lapse_recording", null);
                    if (TextUtils.isEmpty(cachedTime)) {
                        Command command = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
                        cachedTime = command.getOptions().get(1).getParam();
                    }

                    // 读取最新的设置值并设置
                    UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(cachedTime, childModeObserver);
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                }
            }
        }.attachTo(getDisposables());

        // 重置原子模式的单次响应操作，成功后设置分镜
        ApiCallbackObserver<Boolean> resetChildObserver = new ApiCallbackObserver<Boolean>(false) {
            @Override
            protected void onSuccess(Boolean aBoolean) {
                UnifiedLink.getInstance().proxy().setWorkMode(String.valueOf(parent), parentModeObserver);
            }

            @Override
            protected void onFailure(Throwable throwable) {
                if (isTimeout(throwable)) {
                    checkVersionOrExit();
                }
            }
        }.attachTo(getDisposables());

        // Three requests run in sequence: reset the old child to option 0, set the new parent with
        // setWorkMode, then apply the new child's cached or option-1 setting. Each step's success
        // sends the next request, and only childModeObserver changes workMode.
        if (originMode == 3) {
            Command command = UnifiedLink.getInstance().commands().get(String.valueOf(2001));
            String param = command.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimedPhoto(param, resetChildObserver);
        } else if (originMode == 4) {
            Command command = UnifiedLink.getInstance().commands().get(String.valueOf(1007));
            String param = command.getOptions().get(0).getParam();
            UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(param, resetChildObserver);
        }
    }

    /**
     * Registers handleCommandStates with UnifiedLink, scoped to the given lifecycle owner.
     * removeCommandObservers removes the observers for that same owner.
     */
    public void observeCommands(LifecycleOwner lifecycleOwner) {
        UnifiedLink.getInstance().observeCommandState(lifecycleOwner, this::handleCommandStates);
    }

    /**
     * 指令监听器发送的响应信息处理
     *
     * @param list 监听的指令集合
     */
    private void handleCommandStates(List<Command> list) {
        // The commands in a pushed list are handled one at a time in list order. A mode switch
        // started by one command is asynchronous, so later commands in the same list are handled
        // before its reply arrives.
        for (Command command : list) {
            // mappedCmd must be a decimal string. The active option's param is read before the
            // switch for the 1007 and 2001 cases; a command without options has none.
            int mappedCmd = Integer.parseInt(command.getMappedCmd());
            String param = command.getOptions() == null || command.getOptions().isEmpty() ? null
                    : command.getOptions().get(command.getActive()).getParam();
            switch (mappedCmd) {
                // A new self-timer state only re-parses timerValue and refreshes the preview URL.
                // It does not change workMode.
                case 1001:
                    parseTimerCommand(command);
                    updatePreviewUrl();

                    break;
                case 1005:
                case 1006:
                    // 画中画状态变化后需要更新预览页资源地址
                    updatePreviewUrl();
                    break;
                // An active index above 0 stores the selected param under the same preference key
                // the child-mode switches read, so the next switch into mode 4 reuses it. Active
                // index 0 switches to VIDEO with loading shown. parseTimeLapseCommand runs in both
                // cases.
                case 1007:
                    if (command.getActive() > 0) {
                        // 存储调用 setXXX 获取到的参数值供后续使用
                        PreferenceStore.getInstance().putString("time_lapse_recording", param);
                    } else if (command.getActive() == 0) {
                        // 切换工作模式
                        changeWorkMode(WorkModes.VIDEO, true);
                    }

                    // 根据指令值更新实例变量
                    parseTimeLapseCommand(command);

                    break;
                // This mirrors 1007 for timed capture: a positive active index stores the param
                // under the key read when switching into mode 3, and index 0 switches to PHOTO.
                // The flag is then re-parsed.
                case 2001:
                    if (command.getActive() > 0) {
                        // 存储调用 setXXX 获取到的参数值供后续使用
                        PreferenceStore.getInstance().putString("timed_capture", param);
                    } else if (command.getActive() == 0) {
                        // 切换工作模式
                        changeWorkMode(WorkModes.PHOTO, true);
                    }

                    // 根据指令值更新实例变量
                    parseTimedCaptureCommand(command);

                    break;
                // Only the exact values "ON" and "OFF" change audioEnabled. Any other value keeps
                // the previous flag, which is still sent to the view.
                case 1004:
                    Option option = command.getOptions().get(command.getActive());
                    String optionValue = option.getValue();
                    if ("ON".equals(optionValue)) {
                        audioEnabled = true;
                    } else if ("OFF".equals(optionValue)) {
                        audioEnabled = false;
                    }

                    // 设置录制声音
                    getView().setAudioEnabled(audioEnabled);
                    break;
                // Changes to 1000 or 2000, the commands updateModeTitle reads, refresh both the
                // title text and the preview URL.
                case 1000:
                case 2000:
                    updateModeTitle();
                    updatePreviewUrl();
                    break;
            }
        }
    }

    public void removeCommandObservers(LifecycleOwner lifecycleOwner) {
        UnifiedLink.getInstance().removeObservers(lifecycleOwner);
    }

    /**
     * 解析自拍指令，将其设置到实例变量
     *
     * @param timer 自拍指令
     */
    private void parseTimerCommand(Command timer) {
        // Maps the active option's value to seconds. An empty value gives -1, and any value
        // containing "OFF" gives 0. Otherwise the text returned by OptionValueParser.extractDigits
        // is parsed as an int, or gives -1 if that text is empty. A missing command or an empty
        // option list gives 0, whereas parseTimeLapseCommand gives -1 in that case.
        if (timer != null && timer.getOptions() != null && !timer.getOptions().isEmpty()) {
            String value = timer.getOptions().get(timer.getActive()).getValue();
            if (TextUtils.isEmpty(value)) {
                timerValue = -1;
            } else if (value.contains("OFF")) {
                // 处理自拍指令选项值中携带 「OFF」字符串的情况
                timerValue = 0;
            } else {
                // 处理所有自拍设置参数，将选项下数字转化为具体的参数
                String second = OptionValueParser.extractDigits(value);
                // Integer.parseInt throws NumberFormatException if the extracted text is not a
                // decimal int within int range.
                timerValue = !TextUtils.isEmpty(second) ? Integer.parseInt(second) : -1;
            }
        } else {
            timerValue = 0;
        }
    }

    /**
     * 解析延时间隔指令
     *
     * @param timeLapse 延时间隔指令
     */
    private void parseTimeLapseCommand(Command timeLapse) {
        if (timeLapse != null && timeLapse.getOptions() != null && !timeLapse.getOptions().isEmpty()) {
            // 根据指令集状态更新至对应状态
            String value = timeLapse.getOptions().get(timeLapse.getActive()).getValue();
            if (TextUtils.isEmpty(value)) {
                // An empty value returns without touching timeLapseValue, whereas
                // parseTimerCommand sets -1 in the same case.
                return;
            } else if (value.contains("OFF")) {
                // 处理延时摄影指令选项值中携带 「OFF」字符串的情况
                timeLapseValue = 0;
            } else {
                // 处理所有延时摄影设置参数，将选项下数字转化为具体的参数
                String second = OptionValueParser.extractDigits(value);
                timeLapseValue = !TextUtils.isEmpty(second) ? Integer.parseInt(second) : -1;
            }
        } else {
            // 没有指令时置为无值状态
            timeLapseValue = -1;
        }
    }

    /**
     * 解析定时拍照指令
     *
     * @param timedCapture 定时拍照指令
     */
    private void parseTimedCaptureCommand(Command timedCapture) {
        if (timedCapture != null && timedCapture.getOptions() != null && !timedCapture.getOptions().isEmpty()) {
            // 根据指令集状态更新至对应状态
            String value = timedCapture.getOptions().get(timedCapture.getActive()).getValue();
            if (TextUtils.isEmpty(value)) {
                timedCaptureEnabled = false;
                return;
            }

            // Any value containing "OFF" or "Single" counts as disabled. Every other non-empty
            // value enables timed capture, which fetchWorkMode uses to turn a reported 0 into 3.
            if (value.contains("OFF") || value.contains("Single")) {
                timedCaptureEnabled = false;
            } else {
                timedCaptureEnabled = true;
            }
        } else {
            timedCaptureEnabled = false;
        }
    }

    /**
     * 设置拍摄模式的同时进行相机校时工作
     */
    @Override
    public void syncWorkModeToCamera(boolean silence) {
        // A child mode sends its parent, the only modes the camera takes; the child's own setting
        // stays as the camera holds it. silence skips the URL update and time sync that continue
        // the chain.
        UnifiedLink.getInstance().proxy().setWorkMode(String.valueOf(workMode.isChild() ? workMode.getParent() : workMode.getMode()),
                new ApiCallbackObserver<Boolean>(false) {
                    @Override
                    protected void onSuccess(Boolean aBoolean) {
                        // 标准化当前工作模式
                        workMode = WorkModes.of(workMode.getMode());
                        getView().showWorkMode(workMode);

                        if (!silence) {
                            updatePreviewUrl();

                            // 设置最新的日期和时间
                            String formattedDateAndTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                            syncDateAndTime(Long.valueOf(formattedDateAndTime), false);
                        }
                    }

                    @Override
                    protected void onFailure(Throwable throwable) {
                        // Errors use the same three-way split as the other chain steps. A card
                        // error code continues to the URL update and clock sync, and workMode is
                        // not rebuilt.
                        if (isTimeout(throwable)) {
                            checkVersionOrExit();
                        } else if (isUnifiedLinkError(throwable)) {
                            int code = ((UnifiedLinkException) throwable).getCode();
                            if (isCardError(code)) {
                                if (!silence) {
                                    // 更新预览地址
                                    updatePreviewUrl();

                                    // 设置相机时间
                                    String formattedDateAndTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                                    syncDateAndTime(Long.valueOf(formattedDateAndTime), false);
                                }
                            }
                        }
                    }
                }.attachTo(getDisposables()));
    }

    public WorkMode getWorkMode() {
        return workMode;
    }

    /**
     * Overwrites cardState without sending a request. Either card fetch replaces it with the
     * camera's next reply.
     */
    public void setCardState(int cardState) {
        this.cardState = cardState;
    }

    /**
     * Photo-family modes (mode 0 or parent 0) read command 2000, and video-family modes (mode 1 or
     * parent 1) read command 1000. Anything else clears ViewStateManager and shows an empty title.
     */
    public void updateModeTitle() {
        // 拍照模式获取 2000 指令，录像模式获取 1000 指令
        Command command;
        if (workMode.getMode() == 0 || workMode.getParent() == 0) {
            command = UnifiedLink.getInstance().commands().get(String.valueOf(2000));
        } else if (workMode.getMode() == 1 || workMode.getParent() == 1) {
            command = UnifiedLink.getInstance().commands().get(String.valueOf(1000));
        } else {
            command = null;
        }

        String resolution = "";
        if (command == null) {
            ViewStateManager.getInstance().clear();
        } else {
            List<Option> options = command.getOptions();
            int active = command.getActive();
            if (options != null) {
                // The title is the active option's display text, with its extra text in
                // parentheses when extra is non-empty. For example, display 1080P and extra 60
                // give "1080P(60)". A null option list leaves the empty string.
                String extra = options.get(active).getExtra();
                String display = command.getOptions().get(active).getDisplay();
                if (!TextUtils.isEmpty(extra)) {
                    resolution = display + "(" + extra + ")";
                } else {
                    resolution = display;
                }
            }
        }

        getView().setResolutionText(resolution);
    }

    public void refreshCommands() {
        // 使用已加载的指令集更新页面数据
        Map<String, Command> commandMap = UnifiedLink.getInstance().commands();
        // This uses the commands UnifiedLink already holds, with no load request, then restarts
        // the chain from the card state with showTip true.
        if (commandMap != null) {
            getView().setCommands(commandMap);

            Command timerCommand = commandMap.get(String.valueOf(1001));
            parseTimerCommand(timerCommand);

            Command timeLapseCommand = commandMap.get(String.valueOf(1007));
            parseTimeLapseCommand(timeLapseCommand);

            Command timedCaptureCommand = commandMap.get(String.valueOf(2001));
            parseTimedCaptureCommand(timedCaptureCommand);
        }

        // ViewStateManager.refresh runs even when UnifiedLink holds no command map. The card fetch
        // then restarts the chain with showTip true.
        ViewStateManager.getInstance().refresh();
        fetchCardStateAndRefresh(false, false, true);
    }

    /**
     * Sets workMode locally without contacting the camera. A later syncWorkModeToCamera sends it,
     * or its parent for a child mode.
     */
    public void setWorkModeValue(int workModeValue) {
        workMode = WorkModes.of(workModeValue);
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public int getCardState() {
        return cardState;
    }

    public int getTimerValue() {
        return timerValue;
    }

    public int getTimeLapseValue() {
        return timeLapseValue;
    }

    public void updatePreviewUrl() {
        // 如果不在子分镜模式传递 mode，如果存在子模式传递 parent
        String realStreamUrl = liveStreamUrls.get(workMode.getParent() == -1 ? workMode.getMode() : workMode.getParent());
        getView().startPlayback(realStreamUrl);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        // Logs each change under the CameraTour tag. Unlike the recording callbacks, this setter
        // does not update the view.
        Logger.t("CameraTour")
                .log("setRecordingState mIsRecording: %s", this.recording);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Read only after the live stream URLs arrive, to choose between pushing the local mode to the
     * camera and reading the camera's mode.
     */
    public void setPreferSetWorkMode(boolean preferSetWorkMode) {
        this.preferSetWorkMode = preferSetWorkMode;
    }
}
