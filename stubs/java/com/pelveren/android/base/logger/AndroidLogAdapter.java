package com.pelveren.android.base.logger;

import android.util.Log;

/**
 * Replacement for the maker's logger library: the logcat adapter.
 */
public class AndroidLogAdapter implements LogAdapter {

    private final String tag;
    private final Loggable loggable;

    private AndroidLogAdapter(Builder builder) {
        this.tag = builder.tag;
        this.loggable = builder.loggable;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public boolean isLoggable(int level, String message) {
        return loggable == null || loggable.isLoggable(level, message);
    }

    @Override
    public void log(int level, String tag, String message) {
        Log.println(level, this.tag + (tag == null ? "" : "-" + tag), message);
    }

    public static final class Builder {
        private String tag = "Logger";
        private Loggable loggable;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder loggable(Loggable loggable) {
            this.loggable = loggable;
            return this;
        }

        public AndroidLogAdapter build() {
            return new AndroidLogAdapter(this);
        }
    }
}
