/*
 * Drives PreviewPresenter against a connected camera device whose storage is a temporary folder,
 * with a fake view whose fields record what the presenter pushes to the screen. Every step that
 * starts asynchronous work is followed by draining the Robolectric main looper, so assertions see
 * the settled state. The setup order matters: the device folder property is set before UnifiedLink
 * starts, the link is connected before the presenter is built, and command observation starts on
 * an owner already in STARTED. Tests then change work modes or drive the card check before
 * capture, and read back the view, the device's work mode and the link's command table.
 */
package com.pelveren.lercenker.main.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import org.robolectric.RuntimeEnvironment;

import com.pelveren.android.corebase.unifiedlink.device.CameraDevice;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.PreviewContract;
import unnamed.WorkModes;

/**
 * The rules the preview rests on, with the camera stand-in: switching between parent and child
 * work modes, and the card check before a capture.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewPresenterTest {

    /**
     * JUnit creates a new folder for each test, so photos and settings written by one test are not
     * seen by the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built with the test instance, so each test starts with a null work mode, card state -1 and
     * no preview URL; -1 tells "never shown" apart from a real status.
     */
    private final FakeView view = new FakeView();
    private PreviewPresenter presenter;
    private CameraDevice camera;

    @Before
    public void setUp() {
        // Set before init and getInstance, so the device is pointed at this test's folder when it
        // is created.
        System.setProperty(CameraDevice.PROPERTY_DIR, folder.getRoot().getPath());
        UnifiedLink.init(RuntimeEnvironment.getApplication());
        camera = CameraDevice.getInstance();
        // Any connect error is rethrown as an AssertionError, which fails the setup; a successful
        // result needs nothing from the observer.
        UnifiedLink.getInstance().connect(RuntimeEnvironment.getApplication(), new unnamed.SimpleObserver<Boolean>() {
            public void onNext(Boolean ok) {
            }

            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            public void onComplete() {
            }
        });
        // The connect result is delivered through the main looper; draining it here means the
        // presenter is built on a connected link.
        idle();
        presenter = new PreviewPresenter(view);
        // Gives the presenter the starting work-mode value that the mode changes in each test
        // begin from.
        presenter.setWorkModeValue(1);
        // The page observes the command states from onStart, as PreviewActivity does.
        presenter.observeCommands(new StartedOwner());
    }

    @Test
    public void switchesBetweenParentAndChildModes() {
        // The view shows time-lapse while the device reports mode 1, the same mode video gives
        // later, and command 1007 becomes active.
        change(WorkModes.TIME_LAPSE);
        assertEquals(WorkModes.TIME_LAPSE, view.workMode);
        assertEquals(1, camera.getWorkMode());
        assertEquals(1, command(1007).getActive());

        // leaving a child for the other parent resets the child's setting first
        change(WorkModes.PHOTO);
        assertEquals(WorkModes.PHOTO, view.workMode);
        // Photo has its own device mode, 0, unlike the 1 shared by video and time-lapse.
        assertEquals(0, camera.getWorkMode());
        assertEquals(0, command(1007).getActive());

        // Timed capture is marked by its own command, 2001, the way time-lapse is marked by 1007.
        change(WorkModes.TIMED_CAPTURE);
        assertEquals(WorkModes.TIMED_CAPTURE, view.workMode);
        assertEquals(1, command(2001).getActive());

        // Going from the photo child to video both clears 2001 and moves the device back to mode
        // 1; the fake view also copies the mode into WorkModes.current, which is checked last.
        change(WorkModes.VIDEO);
        assertEquals(WorkModes.VIDEO, view.workMode);
        assertEquals(1, camera.getWorkMode());
        assertEquals(0, command(2001).getActive());
        assertEquals(WorkModes.VIDEO, WorkModes.current);
    }

    @Test
    public void turningTheChildSettingOffLeavesTheChildMode() {
        change(WorkModes.TIME_LAPSE);
        // the camera turns time-lapse off (option 0) itself
        UnifiedLink.getInstance().resetCommand(1007, "0");
        // Draining lets the command change reach the presenter's observer, which returns the view
        // to the parent mode, VIDEO.
        idle();
        assertEquals(WorkModes.VIDEO, view.workMode);
        assertEquals(0, command(1007).getActive());
    }

    @Test
    public void opensInAChildModeThroughItsParent() {
        change(WorkModes.TIME_LAPSE);
        // Sets the device to mode 0 directly, so the device and the wanted child mode disagree
        // when the page reopens.
        camera.switchMode(0);
        // the page comes back from the file list in time-lapse, with the mode forced
        presenter.setWorkModeValue(4);
        // After the fetch settles, the device is back in mode 1, the view shows time-lapse and a
        // URL has reached startPlayback.
        presenter.fetchLiveStreamUrls(false);
        idle();
        assertEquals(1, camera.getWorkMode());
        assertEquals(WorkModes.TIME_LAPSE, view.workMode);
        assertNotNull(view.previewUrl);
    }

    @Test
    public void capturesOnlyWithAUsableCard() {
        // Starts in plain photo mode, so no child mode takes part in the first two captures.
        change(WorkModes.PHOTO);
        camera.removeCard();
        // With no card the capture is refused: the view gets card state 1, the capture button
        // stays enabled and no file appears under Photo.
        presenter.fetchCardStateAndCapture();
        idle();
        assertEquals(1, view.cardState);
        assertTrue(view.captureEnabled);
        assertEquals(0, photos());

        // Once the card is back, the same call writes exactly one file into the folder's Photo
        // directory.
        camera.insertCard();
        presenter.fetchCardStateAndCapture();
        idle();
        assertEquals(1, photos());
        // a plain photo does not start the timed-capture state
        assertFalse(presenter.isTakingPhoto());
        assertEquals(Boolean.FALSE, view.timedCapture);

        // In timed capture the same call turns on the presenter's taking-photo flag and tells the
        // view to show the timed state.
        change(WorkModes.TIMED_CAPTURE);
        presenter.fetchCardStateAndCapture();
        idle();
        assertTrue(presenter.isTakingPhoto());
        assertEquals(Boolean.TRUE, view.timedCapture);
    }

    /**
     * Drains the looper after every change, so the assertions that follow see the finished switch.
     */
    private void change(WorkMode mode) {
        presenter.changeWorkMode(mode, true);
        idle();
    }

    /**
     * Counts the files in the device folder's Photo directory; listFiles returns null while that
     * directory does not exist yet, and that counts as zero.
     */
    private int photos() {
        File[] files = new File(folder.getRoot(), "Photo").listFiles();
        return files == null ? 0 : files.length;
    }

    /**
     * Looks a command up by its code as a string key; a missing code gives null, and the caller's
     * getActive then throws a NullPointerException.
     */
    private static Command command(int code) {
        return UnifiedLink.getInstance().commands().get(String.valueOf(code));
    }

    /**
     * Runs every task queued on Robolectric's main looper; without it, posted callbacks would not
     * run before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A lifecycle owner that is already STARTED, so observers bound to it count as active at once
     * without a real activity.
     */
    private static class StartedOwner implements LifecycleOwner {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        StartedOwner() {
            // LifecycleRegistry moves up from INITIALIZED through CREATED to STARTED, sending each
            // event in order.
            registry.setCurrentState(Lifecycle.State.STARTED);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    /**
     * Keeps only what the tests assert; every other view callback is accepted and does nothing.
     */
    private static class FakeView implements PreviewContract.View {
        WorkMode workMode;
        int cardState = -1;
        boolean captureEnabled;
        /**
         * Boxed, so null means setTimedCaptureState was never called, which is a different result
         * from an explicit false.
         */
        Boolean timedCapture;
        String previewUrl;
        final List<Integer> toasts = new ArrayList<>();

        public void showWorkMode(WorkMode workMode) {
            this.workMode = workMode;
            // Also writes the shared static WorkModes.current, which
            // switchesBetweenParentAndChildModes checks at its end.
            WorkModes.current = workMode;
        }

        public void setRecordingState(boolean isRecording, boolean showHint) {
        }

        public void showCardState(int status, boolean isShowTip) {
            cardState = status;
        }

        public void setCommands(Map<String, Command> commandMap) {
        }

        public void setBatteryLevel(int level) {
        }

        public void showToast(int resId) {
            toasts.add(resId);
        }

        public void setTimedCaptureState(boolean state) {
            timedCapture = state;
        }

        public void setCaptureEnabled(boolean isEnabled) {
            captureEnabled = isEnabled;
        }

        public void startTimer(int delaySec) {
        }

        public void finish() {
        }

        public void setAudioEnabled(boolean isEnabled) {
        }

        public void setResolutionText(String resolution) {
        }

        public void startPlayback(String previewUrl) {
            this.previewUrl = previewUrl;
        }
    }
}
