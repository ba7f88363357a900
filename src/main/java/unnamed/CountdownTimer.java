/*
 * A main-thread ticker built on a Handler. Each schedule call cancels the previous task and posts
 * a fresh self-reposting Runnable, whose count restarts at 0. cancel removes that Runnable, so no
 * further ticks arrive.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating tick on the main thread. schedule replaces any running schedule; the first tick
 * comes one period after it, and each tick passes the count of earlier ticks (0, 1, 2 ...).
 * After cancel the timer can be scheduled again.
 */
public class CountdownTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public void schedule(long periodMs, TickListener<Long> listener) {
        cancel();
        task = new Runnable() {
            // A per-schedule counter, so a new schedule starts again from 0.
            private long count = 0;

            @Override
            public void run() {
                // The next tick is posted before the listener runs, so a listener that calls
                // cancel removes that pending tick and stops the timer.
                handler.postDelayed(this, periodMs);
                listener.accept(count++);
            }
        };
        // The first tick comes one period after schedule: with 1000 ms, ticks 0, 1 and 2 arrive at
        // about 1, 2 and 3 seconds.
        handler.postDelayed(task, periodMs);
    }

    public void cancel() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }

    public interface TickListener<T> {
        void accept(T t);
    }
}
