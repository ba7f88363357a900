/*
 * Hands jobs to one shared cached thread pool, which reuses idle threads and adds new ones as
 * needed; jobs are not tracked, so callers cannot cancel or await them.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short jobs off the main thread.
 */
public final class ThreadHelper {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runOnBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
