/*
 * A Handler bound to the main looper that forwards each message to a callback reached through a
 * WeakReference. Once the callback has been collected, messages still queued are dropped silently.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that hands each message to its callback, held weakly so a pending message
 * does not keep a finished screen alive.
 */
public class MessageHandler extends Handler {

    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private final WeakReference<MessageCallback> callback;

    public MessageHandler(MessageCallback callback) {
        // Binding to the main looper means handleMessage always runs on the UI thread, whichever
        // thread sends.
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
