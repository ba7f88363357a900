/*
 * Declares the settings screen's two sides: the presenter is asked to load the cache size and to
 * clear the cache, and the view receives the size as a string.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The app settings screen: cache size and clearing the cache.
 */
public interface SettingContract {

    interface View {
        void showCacheSize(String size);
    }

    interface Presenter {
        void loadCacheSize(Context context);

        void clearCache(Activity activity);
    }
}
