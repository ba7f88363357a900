/*
 * A single shared queue of camera-side copy jobs. Paths are queued in order with copyFile, and
 * nothing runs until start; after that, copyNext sends one job at a time through UnifiedLink and
 * moves on to the next when the camera's stream completes. pause lets the current job finish but
 * holds back the next; resume continues. An error ends the whole run: the queue is emptied and the
 * listener gets a code.
 */
package unnamed;

import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;

import java.util.LinkedList;
import java.util.Queue;

import io.reactivex.observers.DisposableObserver;

/**
 * Has the camera copy files from its eMMC to its TF card, one at a time in the order queued.
 * Paths are relative to the memory ("Normal/x.mp4"). The listener hears each file's percentage
 * (100 when it is done) and the camera's error codes (403 TF card full, 404 write failed, 406 no
 * TF card, 412 no such file), on the main thread.
 */
public final class CopyManager {

    public interface Listener {
        void onCopyError(int code);

        void onCopyProgress(int percent);
    }

    private static final CopyManager INSTANCE = new CopyManager();

    /**
     * Paths still waiting; the file being copied has already been removed from the queue.
     */
    private final Queue<String> queue = new LinkedList<>();
    private Listener listener;
    /**
     * Set by start and never cleared, so once started, later copyFile calls begin at once when
     * nothing is copying.
     */
    private boolean started = false;
    private boolean paused = false;
    /**
     * True while one copy stream is open; it keeps two copies from running at the same time.
     */
    private boolean copying = false;

    private CopyManager() {
    }

    public static CopyManager getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Queues a file; once started, it is copied when the files before it are done.
     */
    public void copyFile(String path) {
        queue.add(path);
        // Starts this file right away if the run is started, not paused and idle; otherwise it
        // waits in the queue.
        copyNext();
    }

    public void start() {
        // Also clears a pause, so start works as a resume too.
        started = true;
        paused = false;
        copyNext();
    }

    /**
     * The file being copied is finished; the next one waits for resume.
     */
    public void pause() {
        // Only the flag changes; the open copy stream keeps running and finishes normally.
        paused = true;
    }

    public void resume() {
        paused = false;
        copyNext();
    }

    private void copyNext() {
        // Every gate must pass: started, not paused, nothing copying, and something queued.
        if (!started || paused || copying || queue.isEmpty()) {
            return;
        }
        copying = true;
        // poll takes the head, so files are copied in the order they were queued.
        UnifiedLink.getInstance().proxy().copyFile(queue.poll(), new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer percent) {
                if (listener != null) {
                    listener.onCopyProgress(percent);
                }
            }

            @Override
            public void onError(Throwable e) {
                // One failure drops every remaining file; copyFile or start must be called again
                // to continue.
                copying = false;
                queue.clear();
                if (listener != null) {
                    // An error that is not a UnifiedLinkException carries no camera code and is
                    // reported as 404.
                    listener.onCopyError(e instanceof UnifiedLinkException ? ((UnifiedLinkException) e).getCode() : 404);
                }
            }

            @Override
            public void onComplete() {
                // The flag is cleared before copyNext, otherwise the next file would be refused.
                copying = false;
                copyNext();
            }
        });
    }
}
