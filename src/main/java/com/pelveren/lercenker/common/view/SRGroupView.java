/*
 * Overlays GPS-driven gauge components on a playing video and burns the shown ones into a new
 * video file. The six icons in the inflated layout toggle matching components, which
 * addAllComponents creates inside an external container set through setSRParentView. setRmcInfos
 * supplies the static record list that all instances share and derives turn segments from its
 * heading angles. During playback a 999 ms handler loop turns the player's current second into a
 * record index and refreshes shown components. processWaterMark narrows the records to a clip,
 * gives the shown components to a filter and runs an XWaterMark job, polling its progress into a
 * loading dialog until a callback ends the run.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.TurnEntity;
import com.pelveren.media2.watermark.XWaterMark;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.InfoConverter;
import unnamed.LoadingDialog;
import unnamed.WaterMarkFilter;

/**
 * Parent height and video size must be set before addAllComponents, because addComponent copies
 * them into each component only when it is created.
 */
public class SRGroupView extends RelativeLayout implements View.OnClickListener {
    private VideoView playerView;
    private View rootView;
    private Handler handler;
    private final static int MSG_PROGRESS = 2;
    private XWaterMark waterMark;
    private Context context;
    private BaseSRComponent speedComponent;
    private BaseSRComponent accelerateComponent;
    private BaseSRComponent compassComponent;
    private BaseSRComponent trackComponent;
    private BaseSRComponent altitudeComponent;
    private BaseSRComponent dateComponent;
    private BaseSRComponent guideLineComponent;
    private BaseSRComponent steeringComponent;
    private BaseSRComponent routeReportComponent;
    private ImageView speedIcon;
    private ImageView accelerateIcon;
    private ImageView compassIcon;
    private ImageView trackIcon;
    private ImageView altitudeIcon;
    private ImageView turnIcon;
    private RelativeLayout componentContainer;
    /**
     * Records whether setLoading has already shown the dialog, so a repeated show request does not
     * call show again.
     */
    private boolean loading = false;
    private LoadingDialog loadingDialog;
    private SRListener listener;
    private int parentHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * True from onPrepared until onComplete or onError; MessageHandler reposts progress polls only
     * while it holds.
     */
    private boolean running = false;
    private UpdateRunnable updater = null;
    private static int currentSecond;
    /**
     * Cleared and refilled in place by setRmcInfos and updateAllInfos; this same list object is
     * what components receive through setTurns.
     */
    List<TurnEntity> turns = new ArrayList<>();
    public boolean completed;
    public boolean processing;
    /**
     * Static, so every SRGroupView instance shares one record list: setRmcInfos on any instance
     * replaces it, and release on any instance clears it through InfoConverter.
     */
    private static List<RMCInfo> infos;

    /**
     * Unlike the other two constructors this one does not call initView, so the icons, handler,
     * updater and loading dialog stay null on instances built with it.
     */
    public SRGroupView(Context context) {
        super(context);
    }

    /**
     * View visibility, not isShow, decides the direction. A visible component is hidden and marked
     * not shown; any other component first receives the full static record list and is then shown.
     * The component must already exist from addAllComponents, because a null one falls into the
     * show branch.
     */
    private void toggleComponent(BaseSRComponent component) {
        if (isVisibleView(component)) {
            component.setShow(false);
            component.setVisibility(View.INVISIBLE);
        } else {
            component.setInfos(infos);
            component.setShow(true);
            component.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes the turns from the given list, then pushes the list and the turns to every
     * container child and has each reload. processWaterMark passes the clip, while onError and
     * refreshIfCompleted pass the whole list. Each child is cast to BaseSRComponent, so the
     * container must hold nothing else.
     */
    private void updateAllInfos(List<RMCInfo> infos) {
        // Turns and the values the components derive are found again in the list handed in, so
        // a clip's indices start at its own first second.
        List<Float> directions = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            directions.add(infos.get(i).getAngle());
        }
        turns.clear();
        detectTurns(directions);
        int count = componentContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            BaseSRComponent component = (BaseSRComponent) componentContainer.getChildAt(i);
            component.setInfos(infos);
            component.setTurns(turns);
            component.loadInfos();
        }
    }

    /**
     * Clamps the index to the last record, so 120 on a 100-record list becomes 99, then hands that
     * record and its index to shown components only. The list must not be empty;
     * refreshPlaybackPosition checks this before it calls.
     */
    private void refreshPosition(int position) {
        if (position >= infos.size() - 1) {
            position = infos.size() - 1;
        }
        RMCInfo info = infos.get(position);
        if (!InfoConverter.isNotEmpty(infos)) {
            return;
        }
        for (int i = 0; i < componentContainer.getChildCount(); i++) {
            BaseSRComponent component = (BaseSRComponent) componentContainer.getChildAt(i);
            if (component != null && component.isShow()) {
                component.setInfo(info);
                component.setPosition(position);
                component.refresh();
            }
        }
    }

    /**
     * Runs on every timer tick. When playback is paused or has ended, it cancels the tick that
     * UpdateRunnable has already posted. Otherwise the millisecond position is truncated to whole
     * seconds and used as a record index, one lower when above zero: 5400 ms gives second 5 and
     * index 4, and second 0 stays index 0.
     */
    private void refreshPlaybackPosition() {
        if (playerView == null) return;
        if (!playerView.isPlaying()) {
            stopTimer();
            return;
        }
        int position = (int) (playerView.getCurrentPosition() / 1000);
        currentSecond = position;
        if (InfoConverter.isNotEmpty(infos) && hasVisibleComponent()) {
            refreshPosition(position > 0 ? position - 1 : position);
        }
    }

    /**
     * Hands a new component the current records, turns, parent height and video size, marks it
     * shown, loads its data and appends it with wrap-content parameters. It adds nothing while
     * setSRParentView has not been called.
     */
    private void addComponent(BaseSRComponent component) {
        if (componentContainer != null) {
            component.setInfos(infos);
            component.setTurns(turns);
            component.setShow(true);
            component.setParentHeight(parentHeight);
            component.setVideoW(videoWidth);
            component.setVideoH(videoHeight);
            component.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            component.loadInfos();
            componentContainer.addView(component);
        }
    }

    /**
     * Drops turns under 30 degrees and encodes direction and size in turnMode. Negative angles
     * give 1, 2 or 3 and positive angles give 4, 5 or 6 for the bands 30 to 60, 60 to 150, and 150
     * and up. For example -70 gives mode 2 and 45 gives mode 4.
     */
    private void addTurn(int start, int end, float turnAngle) {
        if (Math.abs(turnAngle) >= 30) {
            TurnEntity turn = new TurnEntity();
            turn.setStartPosition(start);
            turn.setEndPosition(end);
            int turnMode = 0;
            if (30f <= Math.abs(turnAngle) && Math.abs(turnAngle) < 60f) {
                turnMode = turnAngle < 0 ? 1 : 4;
            } else if (60f <= Math.abs(turnAngle) && Math.abs(turnAngle) < 150f) {
                turnMode = turnAngle < 0 ? 2 : 5;
            } else if (150f <= Math.abs(turnAngle)) {
                turnMode = turnAngle < 0 ? 3 : 6;
            }
            turn.setTurnMode(turnMode);
            turns.add(turn);
        }
    }

    /**
     * Calls resetSize on every container child; refreshIfCompleted uses it after it restores the
     * full record list.
     */
    private void stopAllComponents() {
        int count = componentContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            BaseSRComponent component = (BaseSRComponent) componentContainer.getChildAt(i);
            component.resetSize();
        }
    }

    /**
     * After InfoConverter.prepareAngles has processed the list, scans consecutive headings for
     * runs of steps that change by more than 2 degrees or by exactly 0. It sums each run's change
     * and passes the sum to addTurn with the run's first and last index. Pairs in which either
     * heading is 0 are skipped. A run ends at a nonzero step of at most 2 degrees that directly
     * follows it, or at the final index; after a skipped pair the run stays open and later large
     * steps extend it.
     */
    private void detectTurns(List<Float> directions) {
        InfoConverter.prepareAngles(directions);
        int fromIndex = -1;
        int toIndex = -1;
        float turnAngle = 0;
        for (int i = 1; i < directions.size(); i++) {
            if (directions.get(i) == 0 || directions.get(i - 1) == 0) {
                continue;
            }
            float diff = directions.get(i) - directions.get(i - 1);
            // wrap the difference across the 0/360 boundary
            if (Math.abs(diff) > 200) {
                // Going from 350 to 10 gives -340, which becomes +20; going from 10 to 350 gives
                // +340, which becomes -20.
                diff = diff > 0 ? diff - 360 : diff + 360;
            }
            if (Math.abs(diff) > 2 || diff == 0) {
                // A new run takes the index before its first large step as its start.
                if (toIndex == -1) {
                    fromIndex = i - 1;
                }
                turnAngle += diff;
                toIndex = i;
                // A run still open at the last step is closed here, because no later step can end
                // it.
                if (i == directions.size() - 1) {
                    addTurn(fromIndex, i, turnAngle);
                }
            } else if (i == toIndex + 1) {
                addTurn(fromIndex, toIndex, turnAngle);
                toIndex = -1;
                turnAngle = 0;
            }
        }
    }

    /**
     * Each create method stores its instance in a field so that onClick and release can reach it,
     * and links it to its toggle icon through setCheckedImg.
     */
    private BaseSRComponent createAccelerateComponent() {
        accelerateComponent = new AcceleratedComponent(context);
        accelerateComponent.setCheckedImg(accelerateIcon);
        return accelerateComponent;
    }

    private BaseSRComponent createAltitudeComponent() {
        altitudeComponent = new AltitudeComponent(context);
        altitudeComponent.setCheckedImg(altitudeIcon);
        return altitudeComponent;
    }

    private BaseSRComponent createCompassComponent() {
        compassComponent = new CompassComponent(context);
        compassComponent.setCheckedImg(compassIcon);
        return compassComponent;
    }

    /**
     * No icon is linked to the date, guide line or route report components, so onClick never
     * toggles them.
     */
    private BaseSRComponent createDateComponent() {
        dateComponent = new DateComponent(context);
        return dateComponent;
    }

    private BaseSRComponent createGuideLineComponent() {
        guideLineComponent = new GuideLineComponent(context);
        return guideLineComponent;
    }

    private BaseSRComponent createRouteReportComponent() {
        routeReportComponent = new RouteReportComponent(context);
        return routeReportComponent;
    }

    private BaseSRComponent createSpeedComponent() {
        speedComponent = new SpeedComponent(context);
        speedComponent.setCheckedImg(speedIcon);
        return speedComponent;
    }

    private BaseSRComponent createSteeringComponent() {
        steeringComponent = new SteeringComponent(context);
        steeringComponent.setCheckedImg(turnIcon);
        return steeringComponent;
    }

    private BaseSRComponent createTrackComponent() {
        trackComponent = new TrackComponent(context);
        trackComponent.setCheckedImg(trackIcon);
        return trackComponent;
    }

    /**
     * Inflates the layout into this view and wires the six icons to onClick. MessageHandler uses
     * Handler's no-argument constructor, which binds it to the constructing thread's Looper, so
     * construction needs a thread that has one.
     */
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_sr_groupview, this, true);
        this.context = context;
        speedIcon = rootView.findViewById(R.id.img_speed);
        accelerateIcon = rootView.findViewById(R.id.img_aspeed);
        compassIcon = rootView.findViewById(R.id.img_compass);
        trackIcon = rootView.findViewById(R.id.img_track);
        altitudeIcon = rootView.findViewById(R.id.img_altitude);
        turnIcon = rootView.findViewById(R.id.img_turn);
        speedIcon.setOnClickListener(this);
        accelerateIcon.setOnClickListener(this);
        compassIcon.setOnClickListener(this);
        trackIcon.setOnClickListener(this);
        altitudeIcon.setOnClickListener(this);
        turnIcon.setOnClickListener(this);
        handler = new MessageHandler(this);
        updater = new UpdateRunnable();
        loadingDialog = new LoadingDialog(getContext());
        // Because the dialog is not cancelable, only setLoading(false) closes it.
        loadingDialog.setCancelable(false);
    }

    private boolean isVisibleView(View view) {
        if (view == null) return false;
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * After a finished export the components still hold the clip's records. This restores the
     * whole list and resets their size, once per completed run, because the flag is cleared first.
     */
    public void refreshIfCompleted() {
        if (completed) {
            completed = false;
            if (componentContainer.getChildCount() > 0) {
                updateAllInfos(infos);
                stopAllComponents();
            }
        }
    }

    /**
     * Stops the playback timer and removes every pending callback and message, progress polls
     * included. It then releases the components held in the five checked fields, stops and frees
     * the watermark job, and clears the shared record list.
     */
    public void release() {
        stopTimer();
        handler.removeCallbacksAndMessages(null);
        if (speedComponent != null) {
            speedComponent.release();
        }
        if (accelerateComponent != null) {
            accelerateComponent.release();
        }
        if (compassComponent != null) {
            compassComponent.release();
        }
        if (trackComponent != null) {
            trackComponent.release();
        }
        if (altitudeComponent != null) {
            altitudeComponent.release();
        }
        if (waterMark != null) {
            waterMark.stop();
            waterMark.release();
            waterMark = null;
        }
        InfoConverter.clear(infos);
    }

    /**
     * Hides both this view and the external container; it returns early when initView never ran.
     */
    public void hideView() {
        if (rootView == null) return;
        rootView.setVisibility(View.INVISIBLE);
        componentContainer.setVisibility(INVISIBLE);
    }

    public void showView() {
        if (rootView == null) return;
        rootView.setVisibility(View.VISIBLE);
        componentContainer.setVisibility(VISIBLE);
    }

    /**
     * Does nothing unless this view is visible. The nine components are appended in a fixed order,
     * which becomes their child order in the container and so the order in which they are drawn
     * and fed data.
     */
    public void addAllComponents() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        addComponent(createAccelerateComponent());
        addComponent(createAltitudeComponent());
        addComponent(createCompassComponent());
        addComponent(createSpeedComponent());
        addComponent(createTrackComponent());
        addComponent(createDateComponent());
        addComponent(createGuideLineComponent());
        addComponent(createSteeringComponent());
        addComponent(createRouteReportComponent());
    }

    /**
     * The first tick comes 999 ms later. Each tick then posts the next one, so the loop runs until
     * stopTimer is called or a tick finds playback stopped.
     */
    public void startTimer() {
        handler.postDelayed(updater, 999);
    }

    public void stopTimer() {
        handler.removeCallbacks(updater);
    }

    /**
     * Checks View visibility rather than isShow. When this returns false, processWaterMark refuses
     * to run and refreshPlaybackPosition skips refreshing.
     */
    public boolean hasVisibleComponent() {
        int count = componentContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            BaseSRComponent component = (BaseSRComponent) componentContainer.getChildAt(i);
            if (component.getVisibility() == VISIBLE) return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_speed:
                toggleComponent(speedComponent);
                break;
            case R.id.img_aspeed:
                toggleComponent(accelerateComponent);
                break;
            case R.id.img_compass:
                toggleComponent(compassComponent);
                break;
            case R.id.img_track:
                toggleComponent(trackComponent);
                break;
            case R.id.img_altitude:
                toggleComponent(altitudeComponent);
                break;
            case R.id.img_turn:
                toggleComponent(steeringComponent);
                break;
        }
    }

    /**
     * Replaces the shared record list and recomputes the turns from its headings. It does not call
     * setInfos on components already added; updateAllInfos and toggleComponent do that.
     */
    public void setRmcInfos(List<RMCInfo> rmcInfos) {
        infos = rmcInfos;
        List<Float> directions = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            directions.add(infos.get(i).getAngle());
        }
        turns.clear();
        detectTurns(directions);
    }

    /**
     * Shows the dialog only for the first request while it is loading. A hide request always
     * resets progress to 0 and dismisses. Any exception from the dialog is printed and ignored.
     */
    public void setLoading(boolean show) {
        try {
            if (show) {
                if (!loading) {
                    loadingDialog.show();
                    loading = true;
                }
            } else {
                loading = false;
                loadingDialog.setProgress(0);
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    public void setPlayerView(VideoView playerView) {
        this.playerView = playerView;
    }

    public void setSRListener(SRListener listener) {
        this.listener = listener;
    }

    public void setSRParentView(RelativeLayout parentView) {
        this.componentContainer = parentView;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public SRGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SRGroupView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Burns the shown components over the input video into the output file, using the record range
     * that InfoConverter.subList cuts from from and to. With no visible component it shows a toast
     * and stops. With an empty range or a blank path it closes the loading dialog again, after the
     * clip has already reached the components. Any earlier job is stopped and released before the
     * new one is prepared asynchronously.
     */
    public void processWaterMark(String inputPath, String outputPath, int from, int to) {
        if (!hasVisibleComponent()) {
            Toast.makeText(context, context.getString(R.string.no_sr_added), Toast.LENGTH_LONG).show();
            return;
        }
        setLoading(true);
        List<RMCInfo> convertedInfos = InfoConverter.subList(infos, from, to);
        // Switching the components to the clip here makes their turns and indices start at the
        // clip's first record; onError or refreshIfCompleted later switch them back.
        updateAllInfos(convertedInfos);
        if (!InfoConverter.isNotEmpty(convertedInfos)
                || TextUtils.isEmpty(inputPath)
                || TextUtils.isEmpty(outputPath)) {
            setLoading(false);
            return;
        }
        final WaterMarkFilter filter = new WaterMarkFilter();
        for (int i = 0; i < componentContainer.getChildCount(); i++) {
            BaseSRComponent component = (BaseSRComponent) componentContainer.getChildAt(i);
            // Only components marked shown go into the filter, whatever their View visibility.
            if (component.isShow()) {
                filter.addComponent(component);
            }
        }
        if (waterMark != null) {
            waterMark.stop();
            waterMark.release();
            waterMark = null;
        }
        waterMark = new XWaterMark();
        waterMark.setInput(inputPath);
        waterMark.setOutput(outputPath);
        waterMark.setFilter(filter);
        // In onComplete and onError the parameter named waterMark hides the field, so calls there
        // act on the callback's instance, while onPrepared uses the field.
        waterMark.setWaterMarkProcessListener(new XWaterMark.WaterMarkProcessListener() {
            @Override
            public void onPrepared(XWaterMark xWaterMark) {
                Logger.t("RoadView").log("onPrepared");
                filter.setInfos(convertedInfos);
                waterMark.start();
                running = true;
                // Starts the progress polling that MessageHandler repeats every second while
                // running holds.
                handler.sendEmptyMessage(MSG_PROGRESS);
                if (listener != null) {
                    listener.onPrepared();
                }
            }

            @Override
            public void onComplete(XWaterMark waterMark) {
                Logger.t("RoadView").log("onComplete");
                setLoading(false);
                loadingDialog.setProgress(100);
                running = false;
                // Lets refreshIfCompleted restore the full record list later.
                completed = true;
                processing = false;
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(XWaterMark waterMark, int type, int detail) {
                running = false;
                processing = false;
                // No run completed, so the components go back to the whole list here.
                updateAllInfos(infos);
                String tips;
                // Maps the detail code to a message string for the log line below: -1 and -2 give
                // the unsupported-device and unsupported-video strings, -3 and -4 the native-error
                // string, and any other value the unknown-error string.
                switch (detail) {
                    case -1:
                        tips = context.getString(R.string.unsupport_device);
                        break;
                    case -2:
                        tips = context.getString(R.string.unsupport_video);
                        break;
                    case -3:
                    case -4:
                        tips = context.getString(R.string.native_error);
                        break;
                    default:
                        tips = context.getString(R.string.unknow_error);
                        break;
                }
                Logger.t("RoadView").log("SRProcess error type = %s detail = %s tips = %s", type, detail, tips);
                setLoading(false);
                // Resets the callback's job. The field still refers to it, so the next
                // processWaterMark stops and releases it.
                waterMark.reset();
                if (listener != null) {
                    listener.onError();
                }
            }
        });
        processing = true;
        waterMark.prepareAsync();
    }

    /**
     * Lets the host react to job events. Each method is called from the matching XWaterMark
     * callback, and only when a listener is set.
     */
    public interface SRListener {
        void onComplete();
        void onError();
        void onPrepared();
    }

    /**
     * Posts its next tick, 999 ms on, before each refresh, so a refresh that finds playback paused
     * can stop the timer.
     */
    private class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            handler.postDelayed(this, 999);
            refreshPlaybackPosition();
        }
    }

    /**
     * As an inner class it reads the outer view's fields directly. Each MSG_PROGRESS reads the
     * job's progress, shows it when it is not negative, and reposts itself after 1000 ms while
     * running holds, so polling stops at the first message after onComplete or onError.
     */
    private class MessageHandler extends Handler {
        private WeakReference<View> viewRef = null;

        public MessageHandler(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PROGRESS) {
                if (waterMark != null) {
                    int process = (int) waterMark.getProgress();
                    if (process >= 0) {
                        Logger.t("RoadView").log("handleMessage: %s", process);
                        loadingDialog.setProgress(process);
                    }
                }
                if (running) {
                    handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
                }
            }
        }
    }
}
