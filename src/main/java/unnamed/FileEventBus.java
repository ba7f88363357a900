/*
 * A single shared instance holding two LiveData streams. Posts from worker threads move to the
 * main looper, where setValue has to run. File messages pass through a queue that one loop drains,
 * so an observer that posts while it is being notified has its new message delivered after the
 * current one has reached every observer.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelveren.lercenker.common.entity.FileMessage;
import com.pelveren.lercenker.common.entity.UpdateInfo;

import java.util.ArrayDeque;

/**
 * The app's two event streams as LiveData: the file-list messages between the file screens and
 * the update notices of the update service. post may be called from any thread; each file message
 * reaches every observer, in the order posted, also when it is posted while another is delivered.
 */
public class FileEventBus {

    private static final FileEventBus INSTANCE = new FileEventBus();

    private final MutableLiveData<FileMessage> fileMessages = new MutableLiveData<>();
    private final MutableLiveData<UpdateInfo> updates = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<FileMessage> pending = new ArrayDeque<>();
    private boolean dispatching;

    private FileEventBus() {
    }

    public static FileEventBus getInstance() {
        return INSTANCE;
    }

    public LiveData<FileMessage> getFileMessages() {
        return fileMessages;
    }

    public LiveData<UpdateInfo> getUpdates() {
        return updates;
    }

    public void post(FileMessage message) {
        // setValue may only be called on the main thread, so other threads run post again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> post(message));
            return;
        }
        pending.add(message);
        // A post made from inside an observer only joins the queue; the outer loop below delivers
        // it.
        if (dispatching) {
            return;
        }
        dispatching = true;
        try {
            while (!pending.isEmpty()) {
                fileMessages.setValue(pending.poll());
            }
        } finally {
            // If an observer throws, the flag is still cleared, and any messages left in the queue
            // go out with the next post.
            dispatching = false;
        }
    }

    public void post(UpdateInfo updateInfo) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Update notices are not queued; an inactive observer gets only the latest one when it
            // becomes active.
            mainHandler.post(() -> updates.setValue(updateInfo));
        } else {
            updates.setValue(updateInfo);
        }
    }
}
