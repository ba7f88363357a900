/*
 * Keeps the Application and an optional position, set by init and setGravity, in static fields,
 * and show builds each toast from them. A call off the main thread is reposted to the main looper,
 * where the same checks run again before the toast is made. Until init runs, or for null or empty
 * text, show does nothing.
 */
package unnamed;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts in the app's style from any thread.
 */
public final class ToastUtils {

    private static Application application;
    /**
     * -1 means no custom position, so the system's default placement is kept.
     */
    private static int gravity = -1;
    private static int xOffset;
    private static int yOffset;
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Application app) {
        application = app;
    }

    public static void setStyle(AppToastStyle toastStyle) {
    }

    public static void setGravity(int toastGravity, int x, int y) {
        gravity = toastGravity;
        xOffset = x;
        yOffset = y;
    }

    public static void show(CharSequence text) {
        if (application == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> show(text));
            return;
        }
        Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
