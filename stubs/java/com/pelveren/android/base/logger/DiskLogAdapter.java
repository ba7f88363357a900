package com.pelveren.android.base.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Replacement for the maker's logger library: appends each line it accepts to a file a day,
 * log_yyyyMMdd.txt, in its log folder.
 */
public class DiskLogAdapter implements LogAdapter {

    private final String tag;
    private final Loggable loggable;
    private final String logFolderPath;

    private DiskLogAdapter(Builder builder) {
        this.tag = builder.tag;
        this.loggable = builder.loggable;
        this.logFolderPath = builder.logFolderPath;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public boolean isLoggable(int level, String message) {
        return loggable == null || loggable.isLoggable(level, message);
    }

    @Override
    public synchronized void log(int level, String tag, String message) {
        if (logFolderPath == null) {
            return;
        }
        File folder = new File(logFolderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        Date now = new Date();
        File file = new File(folder, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + " " + level + " " + this.tag + "-" + tag + ": " + message + "\n");
        } catch (IOException ignored) {
            // the disk log is best effort
        }
    }

    public static final class Builder {
        private String tag = "Logger";
        private Loggable loggable;
        private String logFolderPath;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder loggable(Loggable loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder logFolderPath(String logFolderPath) {
            this.logFolderPath = logFolderPath;
            return this;
        }

        public DiskLogAdapter build() {
            return new DiskLogAdapter(this);
        }
    }
}
