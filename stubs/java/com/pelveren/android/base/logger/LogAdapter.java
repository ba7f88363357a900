package com.pelveren.android.base.logger;

/**
 * Replacement for the maker's logger library: where a log line goes. An adapter passes on only
 * what its loggable accepts.
 */
public interface LogAdapter {

    /** Decides whether a line of the given android.util.Log level is kept. */
    interface Loggable {
        boolean isLoggable(int level, String message);
    }

    boolean isLoggable(int level, String message);

    void log(int level, String tag, String message);
}
