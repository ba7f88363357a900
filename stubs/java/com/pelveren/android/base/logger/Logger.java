package com.pelveren.android.base.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the maker's logger library: a tagged printf-style logger that hands each line to
 * every adapter added. log prints at debug level, print at info level.
 */
public final class Logger {

    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    public static void addLogAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static final class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void info(String format, Object... args) {
            print(Log.INFO, null, format, args);
        }

        public void debug(String format, Object... args) {
            print(Log.DEBUG, null, format, args);
        }

        public void warn(String format, Object... args) {
            print(Log.WARN, null, format, args);
        }

        public void error(String format, Object... args) {
            print(Log.ERROR, null, format, args);
        }

        public void error(Throwable throwable, String format, Object... args) {
            print(Log.ERROR, throwable, format, args);
        }

        public void verbose(String format, Object... args) {
            print(Log.VERBOSE, null, format, args);
        }

        public void log(String format, Object... args) {
            print(Log.DEBUG, null, format, args);
        }

        public void print(String format, Object... args) {
            print(Log.INFO, null, format, args);
        }

        private void print(int level, Throwable throwable, String format, Object... args) {
            String message = format == null ? "" : format;
            if (args != null && args.length > 0) {
                try {
                    message = String.format(format, args);
                } catch (RuntimeException ignored) {
                    // a format that does not fit its arguments is logged as written
                }
            }
            if (throwable != null) {
                message = message + "\n" + Log.getStackTraceString(throwable);
            }
            for (LogAdapter adapter : adapters) {
                if (adapter.isLoggable(level, message)) {
                    adapter.log(level, tag, message);
                }
            }
        }
    }
}
