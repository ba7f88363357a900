package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK, which no registry serves: it records the events the app
 * reports, in this process only, and sends nothing.
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static boolean catchUncaughtExceptions;
    private static PageMode pageMode = PageMode.AUTO;

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(eventId + ":" + label);
    }

    public static void onKillProcess(Context context) {
        events.clear();
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    /** The events recorded so far, "id" or "id:label", oldest first. */
    public static List<String> getRecordedEvents() {
        return new ArrayList<>(events);
    }
}
