/*
 * Runs tagged tasks on a shared cached pool of daemon threads and files each returned Future in a
 * static map under its task's tag, so cancel can reach every listed future of a tag at once.
 * Task.run applies the optional thread name and delay, runs onExecute, and always prunes finished
 * futures from its tag's list afterwards. Every access to the map is synchronized on the map
 * itself, since execute, cancel and task completion happen on different threads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on worker threads; tasks can be cancelled by their tag.
 */
public class TaskRunner {

    /**
     * Daemon threads do not keep the process alive, and the cached pool reuses idle threads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "TaskRunner");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, List<Future<?>>> running = new HashMap<>();

    public static void execute(Task task) {
        Future<?> future = executor.submit(task);
        synchronized (running) {
            List<Future<?>> list = running.get(task.tag);
            if (list == null) {
                list = new ArrayList<>();
                running.put(task.tag, list);
            }
            list.add(future);
        }
    }

    public static void cancel(String tag, boolean mayInterrupt) {
        synchronized (running) {
            // The tag's whole list is removed, so a later execute with the same tag starts a fresh
            // list.
            List<Future<?>> list = running.remove(tag);
            if (list != null) {
                for (Future<?> future : list) {
                    // With mayInterrupt true, a task still sleeping through its delay is woken and
                    // ends without calling onExecute; a task not yet started never runs.
                    future.cancel(mayInterrupt);
                }
            }
        }
    }

    /**
     * A task with a tag (for cancel), a delay in ms before it runs and a name for its thread.
     */
    public abstract static class Task implements Runnable {
        private final String tag;
        private final long delayMs;
        private final String name;

        public Task(String tag, long delayMs, String name) {
            this.tag = tag;
            this.delayMs = delayMs;
            this.name = name;
        }

        public abstract void onExecute();

        @Override
        public final void run() {
            try {
                if (name != null && !name.isEmpty()) {
                    // Only a non-empty name renames the worker thread.
                    Thread.currentThread().setName(name);
                }
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
                onExecute();
            } catch (InterruptedException e) {
                // cancelled while waiting
            } finally {
                synchronized (running) {
                    List<Future<?>> list = running.get(tag);
                    if (list != null) {
                        // Only futures already done are dropped here; the tag's list itself stays
                        // in the map even when it is empty.
                        list.removeIf(Future::isDone);
                    }
                }
            }
        }
    }
}
