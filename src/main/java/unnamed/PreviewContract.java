/*
 * Declares the live preview page's two sides: the View only receives state to display (work mode,
 * recording state, card state, command map, battery level, resolution text, a timer, the capture
 * and audio switches and the stream URL to play), while the Presenter holds the fetches, the
 * capture and recording actions and the work mode changes.
 */
package unnamed;

import android.content.Context;

import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;

import java.util.Map;

/**
 * The live preview page (PreviewActivity) and its presenter (PreviewPresenter).
 */
public interface PreviewContract {

    interface View {
        void showWorkMode(WorkMode workMode);

        void setRecordingState(boolean isRecording, boolean showHint);

        void showCardState(int status, boolean isShowTip);

        void setCommands(Map<String, Command> commandMap);

        void setBatteryLevel(int level);

        void showToast(int resId);

        void setTimedCaptureState(boolean state);

        void setCaptureEnabled(boolean isEnabled);

        /**
         * The delay is in seconds, as the parameter name gives it.
         */
        void startTimer(int delaySec);

        void finish();

        void setAudioEnabled(boolean isEnabled);

        void setResolutionText(String resolution);

        void startPlayback(String previewUrl);
    }

    interface Presenter {
        void bindContext(Context context);

        void fetchWorkMode(boolean silent);

        void fetchRecordingState();

        void fetchLiveStreamUrls(boolean silent);

        void fetchCardStateAndRefresh(boolean silently, boolean card2, boolean showTip);

        void loadCommands(Context context, boolean updateTitle);

        void fetchBatteryLevel(boolean silent);

        /**
         * The time is a boxed Long, so a caller can pass null.
         */
        void syncDateAndTime(Long dateAndTime, boolean silent);

        void takePicDuringRecording();

        void takePicture();

        void setRecordingState(String option);

        void toggleRecordingAudio();

        void fetchRecordingTime();

        void switchPipState();

        void changeWorkMode(WorkMode mode, boolean showLoading);

        void syncWorkModeToCamera(boolean silence);
    }
}
