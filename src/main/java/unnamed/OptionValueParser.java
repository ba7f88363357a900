/*
 * Static string helpers that share no state: digit extraction, a free/total storage label, a
 * dotted version compare built on parseVersion, and the update text for the app language.
 * getUpdateMessage reads LanguageManager and PreferenceStore, so it follows whichever language was
 * stored last.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

/**
 * Reads values out of option and version strings: the digits of a camera option, the storage
 * text, the app version compare and the text of the update notice.
 */
public final class OptionValueParser {

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * The digits of the value in their order, e.g. "3" for "3MIN"; empty when there are none.
     */
    public static String extractDigits(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Only ASCII 0 to 9 count, so signs and separators vanish: "-5" gives "5" and "1.5"
            // gives "15".
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    /**
     * "free/total", both given in bytes.
     */
    public static String formatSpace(Context context, long total, long free) {
        // Formatter picks a unit for each size separately, so free and total may be shown in
        // different units.
        return Formatter.formatFileSize(context, free) + "/" + Formatter.formatFileSize(context, total);
    }

    /**
     * Whether the dotted version candidate is higher than base, compared number by number
     * ("1.0.10" is higher than "1.0.9"). A missing or malformed candidate is not newer.
     */
    public static boolean isNewerVersion(String candidate, String base) {
        int[] next = parseVersion(candidate);
        if (next == null) {
            return false;
        }
        int[] current = parseVersion(base);
        if (current == null) {
            // An unreadable base lets any readable candidate count as newer.
            return true;
        }
        // Missing parts count as 0, so "1.2" equals "1.2.0" and "1.2.1" beats "1.2". The first
        // differing number decides: "2.1" against "2.0.9" stops at the second part with 1 > 0.
        for (int i = 0; i < Math.max(next.length, current.length); i++) {
            int a = i < next.length ? next[i] : 0;
            int b = i < current.length ? current[i] : 0;
            if (a != b) {
                return a > b;
            }
        }
        // Equal versions are not newer.
        return false;
    }

    /**
     * The stored detail of the newest version in the app's language.
     */
    public static String getUpdateMessage() {
        String key;
        switch (LanguageManager.getInstance().getLanguage()) {
            case 1:
                key = "detail_EN";
                break;
            case 3:
                key = "detail_ZHTW";
                break;
            // Any language other than 1 or 3 uses the Simplified Chinese key, matching
            // LanguageManager's default of 2.
            default:
                key = "detail_ZH";
                break;
        }
        return PreferenceStore.getInstance().getString(key);
    }

    private static int[] parseVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        // One leading v or V is dropped, then the rest is split on dots, so "v1.2.3" gives [1, 2,
        // 3]. A part that is not an int makes the whole version unreadable: "1.2-beta", or the
        // empty part in "1..2".
        String[] parts = version.trim().replaceFirst("^[vV]", "").split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }
}
