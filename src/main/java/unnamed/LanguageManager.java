/*
 * Keeps the chosen app language as an int in PreferenceStore and swaps the matching Locale into an
 * activity's resource configuration. It is a singleton with no fields of its own. setLanguage only
 * stores the value, which reaches the screen once applyLanguage runs on an activity.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: 1 English, 2 Simplified Chinese, 3 Traditional Chinese. It is stored in
 * PreferenceStore and applied to each activity's resources.
 */
public class LanguageManager {

    private static final String KEY_LANGUAGE = "app_language";

    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public int getLanguage() {
        // With nothing stored, the default is 2, Simplified Chinese.
        return PreferenceStore.getInstance().getInt(KEY_LANGUAGE, 2);
    }

    public void setLanguage(int language) {
        PreferenceStore.getInstance().putInt(KEY_LANGUAGE, language);
    }

    public void applyLanguage(Activity activity) {
        Locale locale;
        switch (getLanguage()) {
            case 1:
                locale = Locale.ENGLISH;
                break;
            case 3:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            // Any value other than 1 or 3, the default 2 included, maps to Simplified Chinese.
            default:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        // The update is skipped when the configuration already carries this locale, so repeated
        // calls on the same activity do no work.
        if (locale.equals(configuration.locale)) {
            return;
        }
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
