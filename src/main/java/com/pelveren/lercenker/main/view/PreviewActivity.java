/*
 * Runs the live preview screen for a connected camera: it plays the device stream, shows battery,
 * card and resolution state, and lets the user pick a work mode from a snapping horizontal list,
 * start capture and open a menu drawer. The presenter does the device work and calls back through
 * the view methods (setCommands, showWorkMode, setRecordingState, startTimer, startPlayback),
 * while numeric device notifications are turned into presenter calls and UI changes. The scrolling
 * flag and the layout manager's scroll switch are shared between the click, scroll and capture
 * paths. countdownTimer exists only between onStart and onStop, so timer calls are only valid
 * while the screen is started.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.WorkModeListAdapter;
import com.pelveren.lercenker.application.LercenkerApplication;
import com.pelveren.lercenker.base.BaseConnectableActivity;
import com.pelveren.lercenker.common.util.CenterSnapHelper;
import com.pelveren.lercenker.common.util.ScaleLayoutManager;
import com.pelveren.lercenker.main.presenter.PreviewPresenter;
import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XLiveVideoView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CountdownTimer;
import unnamed.DebouncedClickListener;
import unnamed.DeniedListener;
import unnamed.DensityUtil;
import unnamed.GrantedListener;
import unnamed.PermissionRequester;
import unnamed.PermissionUtil;
import unnamed.PreviewContract;
import unnamed.RequestContext;
import unnamed.ToastUtils;
import unnamed.WorkModes;

public class PreviewActivity extends BaseConnectableActivity<PreviewContract.View, PreviewPresenter>
        implements PreviewContract.View {
    /**
     * Carries an int mode value; readLaunchIntent defaults it to 1, and the media-file button
     * writes the current mode into it when opening DeviceFileActivity.
     */
    public static final String EXTRA_TARGET_WORK_MODE = "extra_target_work_mode";
    /**
     * Boolean extra read by readLaunchIntent, defaulting to true when absent.
     */
    public static final String EXTRA_FORCE_WORK_MODE = "extra_force_work_mode";

    private static final String TAG = "DashViewer";

    /**
     * Drawer content; drawerListener caps its lifecycle at RESUMED while the drawer is open and
     * STARTED while it is closed.
     */
    private MenuFragment menuFragment = null;

    /**
     * Cleared only when leaving for the file browser, so onDestroy keeps the UnifiedLink
     * connection open for the next screen; every other exit disconnects.
     */
    private boolean shouldDisconnect = true;
    /**
     * Changed only by onLandscapeOrientation and onPortraitOrientation; the fullscreen hotkey and
     * onBackPressed read it to decide which way to go.
     */
    private boolean isPortrait = true;
    /**
     * Last snapped angle (0, 90, 180 or 270) or ORIENTATION_UNKNOWN; it starts at 0, and the
     * orientation listener compares each new snap with it.
     */
    private int lastOrientation;
    /**
     * Portrait player height, 220 dp converted to pixels in initOrientationListener and reapplied
     * in onPortraitOrientation.
     */
    private int playerHeightPx;
    private OrientationEventListener orientationListener = null;
    /**
     * Created in onStart and cancelled and nulled in onStop; startRecordingTimer,
     * setRecordingState(false, …) and notification 20 dereference it.
     */
    private CountdownTimer countdownTimer = null;

    private AlphaAnimation blinkAnimation;
    private SoundPool soundPool;
    private int startRecordSoundId;
    private int stopRecordSoundId;
    private int captureSoundId;
    private WorkModeListAdapter modeAdapter;
    private ScaleLayoutManager layoutManager;
    private CenterSnapHelper snapHelper;
    /**
     * True while the mode list is dragging or settling; the click listener drops every click while
     * it is set.
     */
    private boolean scrolling;

    private RelativeLayout mainLayout;
    private DrawerLayout rootDrawer;
    private RelativeLayout titleContainer;

    private RelativeLayout playerContainer;
    private TextView resolutionText;
    private ImageView batteryIcon;
    private ImageView tfCardIcon;
    private TextView recordingTimer;
    private TextView timedCaptureState;
    private LinearLayout hotkeyContainer;
    private ImageView audioHotkey;
    private ImageView pipHotkey;
    private ImageView snapshotHotkey;
    private ImageView fullscreenHotkey;
    private XLiveVideoView playerView;

    private ImageView mediaFileButton;
    private ImageView recordButton;
    private RecyclerView modeList;

    /**
     * Last non-empty preview URL; the error listener reuses it to rebuild the player.
     */
    private String playUrl = "";
    /**
     * Player errors since the last successful prepare; the error listener allows three rebuilds
     * before giving up.
     */
    private int retryCount = 0;
    private Bitmap snapshotBitmap = null;

    /**
     * One listener serves every button and the player view, dispatching on the view id inside
     * onDebouncedClick.
     */
    private View.OnClickListener clickListener = new DebouncedClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onDebouncedClick(View v) {
            // A tap landing while the mode list is still moving would act on a mode that is about
            // to change, so it is ignored.
            if (scrolling) {
                return;
            }

            switch (v.getId()) {
                case R.id.preview_title_back:
                    // Marks the exit request on the application object before finishing, the same
                    // as onBackPressed does in portrait.
                    LercenkerApplication.exitRequested = true;
                    finish();
                    break;
                case R.id.preview_title_menu:
                    // Closing the drawer is always allowed; opening it is refused with a toast
                    // while recording or taking a photo.
                    if (rootDrawer.isDrawerOpen(Gravity.END)) {
                        rootDrawer.closeDrawers();
                    } else {
                        if (mPresenter.isRecording()) {
                            showToast(R.string.preview_tip_stop_rec);
                            return;
                        }
                        if (mPresenter.isTakingPhoto()) {
                            showToast(R.string.preview_tip_stop_photo);
                            return;
                        }
                        rootDrawer.openDrawer(Gravity.END);
                    }
                    break;
                case R.id.preview_player_view:
                    // Both rows are toggled from the hotkey row's visibility, so the device-state
                    // row flips with it and the two stay in step.
                    boolean visible = hotkeyContainer.getVisibility() == View.VISIBLE;
                    setViewVisible(R.id.preview_hotkey_container, !visible);
                    setViewVisible(R.id.preview_device_state_container, !visible);
                    break;
                case R.id.preview_hotkey_audio:
                    // In any mode other than video or time-lapse the audio hotkey click does
                    // nothing.
                    if (WorkModes.VIDEO.equals(mPresenter.getWorkMode()) || WorkModes.TIME_LAPSE.equals(mPresenter.getWorkMode())) {
                        mPresenter.toggleRecordingAudio();
                        MobclickAgent.onEvent(PreviewActivity.this, "clickOtherModel", "microphone");
                    }
                    break;
                case R.id.preview_hotkey_pip:
                    mPresenter.switchPipState();
                    MobclickAgent.onEvent(PreviewActivity.this, "clickOtherModel", "pip");
                    break;
                case R.id.preview_hotkey_snapshot:
                    // Snapshots are only taken during recording; otherwise the user is told it
                    // needs recording mode.
                    if (mPresenter.isRecording()) {
                        mPresenter.takePicDuringRecording();
                        MobclickAgent.onEvent(PreviewActivity.this, "clickOtherModel", "snapshot");
                    } else {
                        showToast(R.string.preview_tip_not_rec_mode);
                    }
                    break;
                case R.id.preview_hotkey_player_full:
                    // Only the requested orientation changes here; the layout swap and the
                    // isPortrait flip happen later in onLandscapeOrientation or
                    // onPortraitOrientation.
                    if (isPortrait) {
                        setLandscapeOrientation();
                        MobclickAgent.onEvent(PreviewActivity.this, "clickOtherModel", "Portrait");
                    } else {
                        setPortraitOrientation();
                        MobclickAgent.onEvent(PreviewActivity.this, "clickOtherModel", "HorizontalScreen");
                    }
                    break;
                case R.id.preview_operation_media_file:
                    if (mPresenter.isRecording()) {
                        showToast(R.string.preview_tip_stop_rec);
                        return;
                    }
                    if (mPresenter.isTakingPhoto()) {
                        showToast(R.string.preview_tip_stop_photo);
                        return;
                    }
                    // A device with dual memory may open the file browser even when the card state
                    // reports no card.
                    boolean dualMemoryFunction = UnifiedLink.getInstance().hasDualMemoryFunction();
                    // 卡状态 1 表示无卡
                    if (mPresenter.getCardState() == 1 && !dualMemoryFunction) {
                        showToast(R.string.tip_tf_card_none);
                        return;
                    }
                    MobclickAgent.onEvent(PreviewActivity.this, "clickThumimage");
                    // The current mode's value is passed on, and shouldDisconnect is cleared
                    // before finish so onDestroy leaves the connection up for DeviceFileActivity.
                    Intent intent = new Intent(PreviewActivity.this, DeviceFileActivity.class);
                    intent.putExtra(EXTRA_TARGET_WORK_MODE, mPresenter.getWorkMode().getMode());
                    startActivity(intent);
                    shouldDisconnect = false;
                    finish();
                    break;
                case R.id.preview_operation_record:
                    MobclickAgent.onEvent(PreviewActivity.this, "clickCamera");

                    // Mode scrolling stays off until setRecordingState, setTimedCaptureState or
                    // setCaptureEnabled turns it back on.
                    layoutManager.setScrollEnabled(false);
                    mPresenter.fetchCardStateAndCapture();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Keeping the menu fragment at STARTED while hidden means it only reaches RESUMED when the
     * drawer is actually shown.
     */
    private DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            getSupportFragmentManager()
                    .beginTransaction()
                    .setMaxLifecycle(menuFragment, Lifecycle.State.RESUMED)
                    .commit();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            getSupportFragmentManager()
                    .beginTransaction()
                    .setMaxLifecycle(menuFragment, Lifecycle.State.STARTED)
                    .commit();
        }
    };

    /**
     * Tapping a mode item is refused while recording or taking a photo, and tapping the current
     * mode does nothing; otherwise the list scrolls to the item and the presenter switches mode.
     */
    private WorkModeListAdapter.OnWorkModeClickListener workModeClickListener = (position, mode) -> {
        if (mPresenter.isRecording()) {
            showToast(R.string.preview_tip_stop_rec);
        } else if (mPresenter.isTakingPhoto()) {
            showToast(R.string.preview_tip_stop_photo);
        } else if (!mode.equals(mPresenter.getWorkMode())) {
            modeList.scrollToPosition(position);
            mPresenter.changeWorkMode(mode, true);
        }
    };

    /**
     * When the list comes to rest, the centered item chosen by the snap helper becomes the new
     * work mode if it differs from the current one.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mPresenter.isRecording()) {
                    showToast(R.string.preview_tip_stop_rec);
                } else if (mPresenter.isTakingPhoto()) {
                    showToast(R.string.preview_tip_stop_photo);
                } else {
                    // The centered position must index the adapter's current list. That list is
                    // rebuilt in setCommands.
                    int pos = layoutManager.getCurrentPosition();
                    if (modeAdapter != null && modeAdapter.getWorkModes() != null) {
                        // The centered position indexes the list built in setCommands; for
                        // example, with time-lapse present, position 1 is video.
                        WorkMode mode = modeAdapter.getWorkModes().get(pos);
                        if (!mode.equals(mPresenter.getWorkMode())) {
                            snapHelper.attachToRecyclerView(recyclerView);
                            mPresenter.changeWorkMode(mode, true);
                            MobclickAgent.onEvent(PreviewActivity.this, "switchModel");
                        }
                    }
                }
                // The flag is cleared on every idle state, including the cases that only showed a
                // toast.
                scrolling = false;
            } else {
                scrolling = true;
            }
        }
    };

    /**
     * A successful prepare resets the retry budget, so every fresh start gets three rebuilds
     * again.
     */
    private IXMediaPlayer.OnPreparedListener preparedListener = new IXMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IXMediaPlayer mp) {
            retryCount = 0;
        }
    };
    /**
     * First, second and third errors rebuild the player from playUrl (retryCount 1, 2, 3); the
     * fourth logs a warning and stops retrying until onPrepared resets the count. With an empty
     * playUrl the attempt is still counted but nothing is rebuilt.
     */
    private IXMediaPlayer.OnErrorListener errorListener = new IXMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IXMediaPlayer mp, int what, int extra) {
            if (++retryCount <= 3) {
                if (!TextUtils.isEmpty(playUrl)) {
                    playerView.recreatePlayer(playUrl, true);
                    // Listeners are attached again to the rebuilt player, in the same sequence
                    // startPlayback uses.
                    playerView.setOnPreparedListener(preparedListener);
                    playerView.setOnErrorListener(errorListener);
                    playerView.prepareAsync();
                }
            } else {
                Logger.t(TAG).warn("player retry three times, will not retry again");
            }
            return true;
        }
    };

    /**
     * initViews must run before initModeList, which uses modeList; the launch intent is read last,
     * once views, list and menu fragment exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initBlinkAnimation();
        initViews();
        initModeList();
        initOrientationListener();
        initSounds();
        initMenuFragment();

        readLaunchIntent();
    }

    /**
     * Runs on every onStart, and only when some required permission is missing; the menu's storage
     * info is refreshed only when all permissions are granted.
     */
    private void requestStoragePermission() {
        if (!PermissionUtil.hasRequiredPermissions(this)) {
            PermissionRequester.with(this)
                    .permission(PermissionUtil.getRequiredPermissions())
                    .setDeniedListener(new DeniedListener() {
                        @Override
                        public void onDenied(@NonNull RequestContext context, @NonNull List<String> permissions) {
                            ToastUtils.show(getString(R.string.get_permission_refuse));
                        }
                    })
                    .request(new GrantedListener() {
                        @Override
                        public void onResult(boolean isAllPermission, @NonNull List<String> grantedPermissions, @NonNull List<String> refusedPermissions) {
                            if (isAllPermission) {
                                ToastUtils.show(getString(R.string.get_permission_success));
                                if (menuFragment != null) {
                                    menuFragment.requestStorageInfo();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Sensor landscape lets the device use either landscape side; the orientation listener later
     * releases this lock once the device is physically turned.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void setLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Alpha runs from 1 to 0.4 over 1700 ms and then reverses, forever, so one bright-dim-bright
     * cycle takes 3400 ms; setTimedCaptureState plays it on the record button.
     */
    private void initBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0.4f);
        blinkAnimation.setDuration(1700);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    /**
     * With no intent only the mode value is set (to 1); the force flag keeps whatever value the
     * presenter already has.
     */
    private void readLaunchIntent() {
        if (getIntent() != null) {
            boolean forceWorkMode = getIntent().getBooleanExtra(EXTRA_FORCE_WORK_MODE, true);
            int targetWorkMode = getIntent().getIntExtra(EXTRA_TARGET_WORK_MODE, 1);
            mPresenter.setPreferSetWorkMode(forceWorkMode);
            mPresenter.setWorkModeValue(targetWorkMode);
        } else {
            mPresenter.setWorkModeValue(1);
            Logger.t(TAG).warn("preview activity page get null intent");
        }
    }

    /**
     * Added capped at STARTED so the fragment does not resume until the drawer first opens.
     */
    private void initMenuFragment() {
        menuFragment = new MenuFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.preview_menu_container, menuFragment)
                .setMaxLifecycle(menuFragment, Lifecycle.State.STARTED)
                .commit();
    }

    /**
     * The snap helper settles an item in the center, and the scroll listener reads that centered
     * position from the layout manager when scrolling stops.
     */
    private void initModeList() {
        layoutManager = new ScaleLayoutManager(this, DensityUtil.dp2px(this, 10), 1);
        snapHelper = new CenterSnapHelper();
        modeAdapter = new WorkModeListAdapter();
        modeAdapter.setOnItemClickListener(workModeClickListener);
        modeList.setLayoutManager(layoutManager);
        modeList.addOnScrollListener(scrollListener);
        modeList.setAdapter(modeAdapter);
        snapHelper.attachToRecyclerView(modeList);
    }

    /**
     * Raw angles snap only inside ±10° windows around 0, 90, 180 and 270; an angle such as 45
     * keeps the previous value. If auto-rotate is off, the snap is still recorded but nothing else
     * happens. Otherwise a change of snapped value, for example 90 to 0 after the fullscreen lock,
     * resets the requested orientation to UNSPECIFIED so the system rotates freely again.
     */
    private void initOrientationListener() {
        playerHeightPx = DensityUtil.dp2px(this, 220);
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_FASTEST) {
            @Override
            public void onOrientationChanged(int orientation) {
                int previousOrientation = lastOrientation;
                if (orientation == ORIENTATION_UNKNOWN) {
                    lastOrientation = ORIENTATION_UNKNOWN;
                    return;
                }
                if (orientation > 350 || orientation < 10) {
                    lastOrientation = 0;
                } else if (orientation > 80 && orientation < 100) {
                    lastOrientation = 90;
                } else if (orientation > 170 && orientation < 190) {
                    lastOrientation = 180;
                } else if (orientation > 260 && orientation < 280) {
                    lastOrientation = 270;
                }

                try {
                    // If the setting cannot be read, the stack trace is printed and the code goes
                    // on as if auto-rotate were on.
                    int isOpen = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                    if (isOpen == 0) {
                        return;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                if (previousOrientation != lastOrientation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };
        orientationListener.enable();
    }

    /**
     * The returned ids are what playSound and onDestroy use; the loads are not awaited here.
     */
    private void initSounds() {
        soundPool = new SoundPool.Builder().build();
        startRecordSoundId = soundPool.load(this, R.raw.startrecord, 1);
        stopRecordSoundId = soundPool.load(this, R.raw.stoprecord, 1);
        captureSoundId = soundPool.load(this, R.raw.captrue, 1);
    }

    /**
     * Every clickable view is wired to the shared clickListener, which dispatches on the view id.
     */
    private void initViews() {
        rootDrawer = findViewById(R.id.preview_root_container);
        mainLayout = findViewById(R.id.preview_main_layout);
        titleContainer = findViewById(R.id.preview_title_container);

        View backView = findViewById(R.id.preview_title_back);
        View menuView = findViewById(R.id.preview_title_menu);

        playerContainer = findViewById(R.id.preview_player_container);
        resolutionText = findViewById(R.id.preview_device_state_resolution);
        batteryIcon = findViewById(R.id.preview_device_state_battery);
        tfCardIcon = findViewById(R.id.preview_device_state_tf_card);
        recordingTimer = findViewById(R.id.preview_recording_timer);
        timedCaptureState = findViewById(R.id.preview_timed_capture_state);
        hotkeyContainer = findViewById(R.id.preview_hotkey_container);
        audioHotkey = findViewById(R.id.preview_hotkey_audio);
        pipHotkey = findViewById(R.id.preview_hotkey_pip);
        snapshotHotkey = findViewById(R.id.preview_hotkey_snapshot);
        fullscreenHotkey = findViewById(R.id.preview_hotkey_player_full);
        playerView = findViewById(R.id.preview_player_view);

        mediaFileButton = findViewById(R.id.preview_operation_media_file);
        recordButton = findViewById(R.id.preview_operation_record);
        modeList = findViewById(R.id.preview_operation_mode_list);

        backView.setOnClickListener(clickListener);
        menuView.setOnClickListener(clickListener);
        playerContainer.setOnClickListener(clickListener);
        audioHotkey.setOnClickListener(clickListener);
        pipHotkey.setOnClickListener(clickListener);
        snapshotHotkey.setOnClickListener(clickListener);
        fullscreenHotkey.setOnClickListener(clickListener);
        playerView.setOnClickListener(clickListener);
        mediaFileButton.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
        rootDrawer.addDrawerListener(drawerListener);

        menuFragment = new MenuFragment();
        MobclickAgent.onEvent(this, "preView");
    }

    /**
     * Plays at full volume on both channels with no loop at normal rate; after onDestroy nulls the
     * pool it does nothing.
     */
    private void playSound(int id) {
        if (soundPool != null) {
            soundPool.play(id, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Hidden views use GONE, so they also give up their layout space.
     */
    private void setViewVisible(int viewId, boolean isVisible) {
        if (isVisible) {
            findViewById(viewId).setVisibility(View.VISIBLE);
        } else {
            findViewById(viewId).setVisibility(View.GONE);
        }
    }

    /**
     * durationSec is the elapsed time in seconds that the display starts from. A negative timer
     * value (and, for time-lapse, a non-positive lapse value) shows an error toast and schedules
     * nothing. Only video and time-lapse set a non-zero unitDurationMs, so other modes show no
     * timer.
     */
    private void startRecordingTimer(long durationSec) {
        if (WorkModes.VIDEO.equals(mPresenter.getWorkMode()) && mPresenter.getTimerValue() < 0) {
            showToast(R.string.preview_tip_loop_rec_error);
            return;
        }

        if (WorkModes.TIME_LAPSE.equals(mPresenter.getWorkMode())) {
            if (mPresenter.getTimerValue() < 0) {
                showToast(R.string.preview_tip_loop_rec_error);
                return;
            }
            if (mPresenter.getTimeLapseValue() <= 0) {
                showToast(R.string.preview_tip_lapse_rec_error);
                return;
            }
        }

        // Loop length in milliseconds; a timer value of 3 gives 180000, and 0 means the count
        // never wraps.
        long maxDuration = mPresenter.getTimerValue() * 60 * 1000;
        long delaySec = 0;
        long unitDurationMs = 0;

        if (WorkModes.VIDEO.equals(mPresenter.getWorkMode())) {
            // 循环录影
            if (mPresenter.getTimerValue() != 0) {
                // Keeps only the position inside the current loop: timer 3, durationSec 400 gives
                // 400 % 180 = 40, shown as 00:40.
                durationSec %= mPresenter.getTimerValue() * 60;
            }
            unitDurationMs = 1000;
            durationSec *= 1000;
        } else if (WorkModes.TIME_LAPSE.equals(mPresenter.getWorkMode())) {
            // 延时录影
            if (mPresenter.getTimerValue() > 0) {
                // Time-lapse example, timer 1 and lapse 2: modulus 1*60*2*30 = 3600, so
                // durationSec 4000 becomes 400.
                durationSec %= (long) (mPresenter.getTimerValue() * 60 * mPresenter.getTimeLapseValue() * 30);
            }

            // Continuing the example: delaySec = 400 % 60 = 40, unitDurationMs = 60000, and
            // durationSec = 1000 * (400000 / 60000) = 6000, so 00:06 is shown and 40 s already
            // count toward the next step.
            delaySec = durationSec % (mPresenter.getTimeLapseValue() * 30);
            unitDurationMs = mPresenter.getTimeLapseValue() * 30 * 1000;
            durationSec = 1000 * (1000 * durationSec / unitDurationMs);
        }

        if (unitDurationMs > 0) {
            recordingTimer.setText(formatDuration(durationSec));
            // The task starts one step ahead of the text just set (duration + 1000) and counts
            // each call as 1000 ms toward unitDurationMs.
            countdownTimer.schedule(1000, new RecordingTimerTask(this, maxDuration, unitDurationMs, delaySec * 1000, durationSec + 1000));
        }
    }

    /**
     * Turns milliseconds into mm:ss, or hh:mm:ss once a full hour is reached: 40000 gives "00:40"
     * and 3725000 gives "01:02:05".
     */
    private static String formatDuration(long durationMs) {
        long durationSecond = durationMs / 1000;
        long second = durationSecond % 60;
        long minute = (durationSecond / 60) % 60;
        long hour = durationSecond / 3600;
        return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
    }

    /**
     * The weak reference lets the activity be collected while a task is pending; the counters keep
     * advancing, but nothing is displayed once it is gone.
     */
    private static class RecordingTimerTask implements CountdownTimer.TickListener<Long> {
        private WeakReference<PreviewActivity> activityRef;

        private long maxDuration;
        /**
         * Milliseconds gathered toward the next unitDuration step; each call adds 1000.
         */
        private long delay;
        private long unitDuration;
        /**
         * Value shown on the next call, in milliseconds; it wraps to 0 at maxDuration unless
         * maxDuration is 0.
         */
        private long duration;

        RecordingTimerTask(PreviewActivity activity, long maxDuration, long unitDuration, long delay, long duration) {
            this.activityRef = new WeakReference<>(activity);
            this.maxDuration = maxDuration;
            this.delay = delay;
            this.unitDuration = unitDuration;
            this.duration = duration;
        }

        @Override
        public void accept(Long l) {
            if (activityRef.get() != null) {
                activityRef.get().recordingTimer.setText(formatDuration(duration));
            }

            delay += 1000;
            if (delay >= unitDuration) {
                delay = 0;
                duration += 1000;
                // With a 3-minute loop, duration reaches 180000 and resets, so the display goes
                // from 02:59 to 00:00.
                if (duration >= maxDuration && maxDuration != 0) {
                    duration = 0;
                }
            }
        }
    }

    /**
     * Maps device notification codes onto presenter calls and view updates; unlisted codes are
     * ignored.
     */
    @Override
    protected void onDeviceNotification(int deviceNotify) {
        super.onDeviceNotification(deviceNotify);
        Logger.t(TAG).debug("onDeviceNotification cmd: %s", deviceNotify);
        // 设备通知码
        switch (deviceNotify) {
            case 1:
                mPresenter.setRecordingState(String.valueOf(1));
                break;

            case 2:
                mPresenter.setRecordingState(String.valueOf(0));
                break;

            case 3:
                mPresenter.setRecordingState(String.valueOf(1));
                break;

            case 4:
                mPresenter.setRecordingState(String.valueOf(0));
                break;

            case 5:
                // 连接断开
                showToast(R.string.wifi_disconnected);
                finish();
                break;

            case 6:
                // 1004 is the key setCommands reads for the audio hotkey, so the refreshed value
                // reaches the icon through that path.
                mPresenter.resetCommand(1004, String.valueOf(1));
                break;

            case 7:
                mPresenter.resetCommand(1004, String.valueOf(0));
                break;

            case 32:
                showToast(R.string.preview_tip_lock);
                break;

            case 8:
                finish();
                break;

            case 9:
                finish();
                break;

            case 10:
                // Commands are reloaded, recording is cleared in both presenter and view, and the
                // preview URL is refreshed.
                mPresenter.loadCommands(this, true);
                mPresenter.setRecording(false);
                setRecordingState(false, false);
                mPresenter.updatePreviewUrl();
                break;

            case 11:
                showToast(R.string.tip_tf_card_inserted);
                mPresenter.fetchCardStateAndRefresh(true, false, false);
                mPresenter.updatePreviewUrl();
                if (menuFragment != null) {
                    menuFragment.onTfCardChanged();
                }
                break;

            case 12:
                showToast(R.string.tip_tf_card_none);
                // The presenter's card state is set to the same value that showCardState treats as
                // no card, and the icon is hidden directly.
                mPresenter.setCardState(1);
                tfCardIcon.setVisibility(View.GONE);
                mPresenter.setRecording(false);
                setRecordingState(false, false);
                mPresenter.updatePreviewUrl();
                if (menuFragment != null) {
                    menuFragment.onTfCardChanged();
                }
                break;

            case 13:
                mPresenter.resetCommand(4003, String.valueOf(1));
                break;

            case 14:
                mPresenter.resetCommand(4003, String.valueOf(0));
                break;

            case 15:
                mPresenter.changeWorkMode(WorkModes.VIDEO, true);
                break;

            case 16:
                mPresenter.changeWorkMode(WorkModes.PHOTO, true);
                break;

            case 17:
                mPresenter.changeWorkMode(WorkModes.NORMAL, true);
                break;

            case 19:
                mPresenter.takePicture();
                break;

            case 20:
                // The running task is cancelled first, so the old and new counts never tick
                // together, then the display restarts from 00:00.
                countdownTimer.cancel();
                startTimer(0);
                break;

            case 21:
                // Same choice as reconnectOrExit: protocol type 0 reloads commands, any other type
                // closes the screen.
                if (UnifiedLink.getInstance().protocolType() == 0) {
                    mPresenter.loadCommands(this, false);
                } else {
                    finish();
                }
                break;

            case 22:
                showToast(R.string.tip_tf_card_error);
                // Card codes match showCardState: 1 is no card, 2 is full, 8 is an error.
                mPresenter.setCardState(8);
                mPresenter.setRecording(false);
                setRecordingState(false, false);
                break;
            case 23:
                showToast(R.string.preview_tip_tf_card_slow);
                mPresenter.setRecording(false);
                setRecordingState(false, false);
                break;

            case 24:
                // Notifications 24 to 28 map to battery levels 0, 1, 2, 4 and 5; level 3 is never
                // produced here.
                setBatteryLevel(0);
                break;
            case 25:
                setBatteryLevel(1);
                break;
            case 26:
                setBatteryLevel(2);
                break;
            case 27:
                setBatteryLevel(4);
                break;
            case 28:
                setBatteryLevel(5);
                break;
            case 29:
                showToast(R.string.tip_tf_card_full);
                mPresenter.setCardState(2);
                mPresenter.setRecording(false);
                setRecordingState(false, false);
                break;
            case 31:
                showToast(R.string.preview_tip_capture_ok);
                break;

            default:
                break;
        }
    }

    /**
     * After the base class handles the lock, the preview URL is refreshed.
     */
    @Override
    protected void setScreenLocked(boolean isLocked) {
        super.setScreenLocked(isLocked);

        mPresenter.updatePreviewUrl();
    }

    @NonNull
    @Override
    protected PreviewPresenter createPresenter() {
        return new PreviewPresenter(this);
    }

    /**
     * Only a loss of connection is handled here: a toast, then the screen closes.
     */
    @Override
    protected void onWifiConnectionChanged(boolean isConnected) {
        super.onWifiConnectionChanged(isConnected);
        if (!isConnected) {
            showToast(R.string.wifi_disconnected);
            finish();
        }
    }

    /**
     * Public entry with the same protocol check as notification 21.
     */
    public void reconnectOrExit() {
        if (UnifiedLink.getInstance().protocolType() == 0) {
            mPresenter.loadCommands(this, false);
        } else {
            finish();
        }
    }

    @Override
    public void showToast(int resId) {
        ToastUtils.show(getString(resId));
    }

    /**
     * Tells the menu first, then locks or unlocks the drawer and the mode list together. showHint
     * only controls whether the start or stop sound plays. Stopping cancels the timer, which needs
     * countdownTimer to exist, and resets the text to 00:00 before hiding it.
     */
    @Override
    public void setRecordingState(boolean isRecording, boolean showHint) {
        menuFragment.setRecording(isRecording);
        if (isRecording) {
            if (showHint) {
                playSound(startRecordSoundId);
            }
            // The elapsed time is fetched from the device rather than starting the count here.
            mPresenter.fetchRecordingTime();
            rootDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            layoutManager.setScrollEnabled(false);

            recordButton.setImageResource(R.mipmap.ic_preview_record_stop);
            recordingTimer.setVisibility(View.VISIBLE);
        } else {
            if (showHint) {
                playSound(stopRecordSoundId);
            }
            rootDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            layoutManager.setScrollEnabled(true);

            recordButton.setImageResource(R.mipmap.ic_preview_record_start);
            countdownTimer.cancel();
            recordingTimer.setText(formatDuration(0));
            recordingTimer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCardState(int status, boolean isShowTip) {
        switch (status) {
            case 0:
                tfCardIcon.setVisibility(View.VISIBLE);
                break;

            case 1:
                tfCardIcon.setVisibility(View.GONE);
                if (isShowTip) {
                    showToast(R.string.tip_tf_card_none);
                }
                break;

            case 2:
                showToast(R.string.tip_tf_card_full);
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                showToast(R.string.tip_tf_card_error);
                break;

            default:
                break;
        }
    }

    @Override
    public void setCommands(Map<String, Command> commandMap) {
        // The menu receives the full command map before any of the view-side handling below.
        if (menuFragment != null) {
            menuFragment.updateCommands(commandMap);
        }

        // 1004: 录音开关
        if (commandMap.containsKey(String.valueOf(1004))) {
            Command command = commandMap.get(String.valueOf(1004));
            // A 1004 key mapped to null returns here, which also skips the pip hotkey and the mode
            // list rebuild below.
            if (command == null) {
                return;
            }
            // The active option is looked up by the command's active index; only "ON" and "OFF"
            // change the audio state, and any other value leaves it as it is.
            String value = command.getOptions().get(command.getActive()).getValue();
            if ("ON".equals(value)) {
                mPresenter.setAudioEnabled(true);
                audioHotkey.setImageResource(R.mipmap.ic_preview_audio_on);
            } else if ("OFF".equals(value)) {
                mPresenter.setAudioEnabled(false);
                audioHotkey.setImageResource(R.mipmap.ic_preview_audio_off);
            }
        }

        // INVISIBLE keeps the pip hotkey's slot, so the other hotkeys stay in place when 1006 is
        // absent.
        if (commandMap.containsKey(String.valueOf(1006))) {
            pipHotkey.setVisibility(View.VISIBLE);
        } else {
            pipHotkey.setVisibility(View.INVISIBLE);
        }

        // The order here sets adapter positions: time-lapse if 1007 is present, then video
        // (always), then photo, then timed photo, which needs both photo support and 2001. The
        // scroll listener and showWorkMode both map modes to these positions.
        List<WorkMode> workModes = new ArrayList<>();
        // For example, with 1007 present, photo support and 2001, the list is [time-lapse, video,
        // photo, timed photo]; without 1007, video sits at position 0.
        if (commandMap.containsKey(String.valueOf(1007))) {
            workModes.add(WorkModes.TIME_LAPSE);
        }

        workModes.add(WorkModes.VIDEO);

        if (UnifiedLink.getInstance().hasPhotoModeFunction()) {
            workModes.add(WorkModes.PHOTO);
            if (commandMap.containsKey(String.valueOf(2001))) {
                workModes.add(WorkModes.TIMED_PHOTO);
            }
        }

        modeAdapter.setWorkModes(workModes);
        // The whole list is rebound, so positions read after this refer to the new order.
        modeAdapter.notifyDataSetChanged();
    }

    /**
     * Only the icon changes; the presenter's audio flag is set by its callers.
     */
    @Override
    public void setAudioEnabled(boolean isEnabled) {
        if (isEnabled) {
            audioHotkey.setImageResource(R.mipmap.ic_preview_audio_on);
        } else {
            audioHotkey.setImageResource(R.mipmap.ic_preview_audio_off);
        }
    }

    @Override
    public void setCaptureEnabled(boolean isScrollEnabled) {
        layoutManager.setScrollEnabled(isScrollEnabled);
    }

    @Override
    public void startTimer(int delaySec) {
        startRecordingTimer(delaySec);
    }

    @Override
    public void setResolutionText(String resolution) {
        resolutionText.setText(resolution);
    }

    /**
     * Levels 3 and 4 share the empty icon and 5 shows charging; any other value leaves the icon
     * unchanged.
     */
    @Override
    public void setBatteryLevel(int level) {
        switch (level) {
            case 0:
                batteryIcon.setImageResource(R.mipmap.ic_preview_battery_full);
                break;

            case 1:
                batteryIcon.setImageResource(R.mipmap.ic_preview_battery_med);
                break;

            case 2:
                batteryIcon.setImageResource(R.mipmap.ic_preview_battery_low);
                break;

            case 3:
            case 4:
                batteryIcon.setImageResource(R.mipmap.ic_preview_battery_empty);
                break;

            case 5:
                batteryIcon.setImageResource(R.mipmap.ic_preview_battery_charge);
                break;

            default:
                break;
        }
    }

    @Override
    public void showWorkMode(WorkMode workMode) {
        WorkModes.current = workMode;
        mPresenter.updateModeTitle();

        if (workMode.getMode() == 1 || workMode.getParent() == 1) {
            snapshotHotkey.setVisibility(View.VISIBLE);
            audioHotkey.setVisibility(View.VISIBLE);
        } else {
            snapshotHotkey.setVisibility(View.INVISIBLE);
            audioHotkey.setVisibility(View.INVISIBLE);
        }

        modeList.scrollToPosition(modeAdapter.getWorkModes().indexOf(workMode));
        recordButton.setImageResource(R.mipmap.ic_preview_record_start);

        menuFragment.updateWorkMode(workMode);
    }

    /**
     * In landscape, back first returns to portrait; only in portrait does it mark the exit and
     * finish.
     */
    @Override
    public void onBackPressed() {
        if (!isPortrait) {
            setPortraitOrientation();
        } else {
            LercenkerApplication.exitRequested = true;
            finish();
        }
    }

    /**
     * The presenter is bound before the optional disconnect. The sounds are unloaded and the pool
     * released and nulled so playSound becomes a no-op, and the orientation listener is disabled
     * so sensor callbacks stop.
     */
    @Override
    protected void onDestroy() {
        mPresenter.bindContext(this);
        if (shouldDisconnect) {
            UnifiedLink.getInstance().disconnect(this);
        }
        super.onDestroy();
        playerView = null;
        orientationListener.disable();
        orientationListener = null;
        // 释放声音资源
        soundPool.unload(captureSoundId);
        soundPool.unload(startRecordSoundId);
        soundPool.unload(stopRecordSoundId);
        soundPool.release();
        soundPool = null;
        // 释放BITMAP资源
        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
    }

    /**
     * The isPortrait guard stops repeated callbacks from moving the hotkey row again. Here the
     * player fills the parent and the hotkey row is laid over its bottom edge.
     */
    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();

        if (!isPortrait) {
            return;
        }
        // 隐藏工具箱
        titleContainer.setVisibility(View.GONE);
        // 播放器组件顶部距离0放大播放器
        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerContainer.setLayoutParams(playerParams);
        // 把播放器热键组件放到播放器组件的底部
        mainLayout.removeView(hotkeyContainer);
        RelativeLayout.LayoutParams hotkeyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(PreviewActivity.this, 26));
        hotkeyParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.preview_player_container);
        hotkeyContainer.setLayoutParams(hotkeyParams);
        // Re-adding appends the row as the last child, so it is drawn above the player it now
        // overlaps.
        mainLayout.addView(hotkeyContainer);
        // 标记横屏状态
        isPortrait = false;
        // 更换放大图标
        fullscreenHotkey.setImageResource(R.mipmap.ic_videoview_narrow);
    }

    /**
     * The flag taken from EXTRA_FORCE_WORK_MODE only holds until the first pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.setPreferSetWorkMode(false);
    }

    /**
     * Mirror of onLandscapeOrientation: the title returns, the player goes back to playerHeightPx,
     * and the hotkey row moves below the player instead of over it.
     */
    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();

        if (isPortrait) {
            return;
        }
        // 显示工具箱
        titleContainer.setVisibility(View.VISIBLE);
        // 播放器组件不靠顶部缩小播放器
        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playerParams.height = playerHeightPx;
        playerContainer.setLayoutParams(playerParams);
        // 把播放器热键组件放到播放器组件的下方
        mainLayout.removeView(hotkeyContainer);
        RelativeLayout.LayoutParams hotkeyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(PreviewActivity.this, 26));
        hotkeyParams.addRule(RelativeLayout.BELOW, R.id.preview_player_container);
        hotkeyContainer.setLayoutParams(hotkeyParams);
        mainLayout.addView(hotkeyContainer);
        // 标记竖屏状态
        isPortrait = true;
        // 更换放大图标
        fullscreenHotkey.setImageResource(R.mipmap.ic_videoview_enlarge);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateOrientation();
    }

    /**
     * Observers are registered and countdownTimer is created before commands are refreshed, so
     * callbacks that follow can start or cancel the timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.observeCommands(this);
        countdownTimer = new CountdownTimer();
        mPresenter.refreshCommands();
        requestStoragePermission();
    }

    /**
     * Undoes onStart: the timer is cancelled and dropped, observers are removed, and the player is
     * released.
     */
    @Override
    protected void onStop() {
        super.onStop();
        countdownTimer.cancel();
        countdownTimer = null;
        mPresenter.removeCommandObservers(this);
        playerView.release();
    }

    /**
     * An empty URL is ignored and the previous playUrl is kept; retryCount is not reset here but
     * by onPrepared.
     */
    @Override
    public void startPlayback(String previewUrl) {
        if (!TextUtils.isEmpty(previewUrl)) {
            this.playUrl = previewUrl;
            playerView.recreatePlayer(previewUrl, true);
            playerView.setOnPreparedListener(preparedListener);
            playerView.setOnErrorListener(errorListener);
            playerView.prepareAsync();
        }
    }

    /**
     * While a timed capture runs, mode scrolling is locked and the record button blinks. Every
     * false call plays the capture sound, unlocks scrolling and stops the blink.
     */
    @Override
    public void setTimedCaptureState(boolean state) {
        menuFragment.setPhotographing(state);

        if (state) {
            layoutManager.setScrollEnabled(false);
            timedCaptureState.setVisibility(View.VISIBLE);
            recordButton.startAnimation(blinkAnimation);
        } else {
            playSound(captureSoundId);
            layoutManager.setScrollEnabled(true);
            timedCaptureState.setVisibility(View.GONE);
            recordButton.clearAnimation();
        }
    }

    @Override
    protected void onAppStateChanged(boolean isForeground) {
        super.onAppStateChanged(isForeground);
        Logger.t(TAG).debug("onAppLifecycleChanged: %s", isForeground);
        if (isForeground) {
            mPresenter.loadCommands(this, false);
        }
    }
}
