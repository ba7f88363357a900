/*
 * Static helpers around SimpleDateFormat and plain arithmetic: parseTime and formatTime build a
 * new formatter in Locale.US for each call and turn bad input into -1 or null instead of throwing,
 * formatDateLabel uses the context's first locale, and formatDuration splits seconds into fields.
 */
package unnamed;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses and formats times with a given pattern, and formats durations.
 */
public final class TimeUtil {

    /**
     * The time in milliseconds, or -1 when the text does not match the pattern.
     */
    public static long parseTime(String text, String pattern) {
        if (text == null) {
            return -1;
        }
        try {
            // A fresh formatter per call, since SimpleDateFormat is not thread-safe; Locale.US
            // keeps digits and month names fixed whatever the device language. Times are read in
            // the device's default time zone, and an invalid pattern throws
            // IllegalArgumentException, caught along with parse errors.
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(text);
            return date == null ? -1 : date.getTime();
        } catch (ParseException | IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * The time in the pattern, or null when the time is negative or the pattern is not valid.
     */
    public static String formatTime(long millis, String pattern) {
        if (millis < 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The day of the week in the language of the context's resources, e.g. "Monday".
     */
    public static String formatDateLabel(long millis, Context context) {
        // getLocales needs API 24; the first locale is the user's top choice.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return new SimpleDateFormat("EEEE", locale).format(new Date(millis));
    }

    /**
     * "mm:ss", or "hh:mm:ss" when there are hours; empty for a negative duration.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            return "";
        }
        long hours = seconds / 3600;
        // For example, 3725 s gives 1 h, 2 min and 5 s, so "01:02:05"; 125 s gives "02:05". Hours
        // over 99 print with more digits.
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
