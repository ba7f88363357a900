/*
 * An eagerly created singleton; init accepts the Application but stores nothing, so calling it has
 * no effect.
 */
package unnamed;

import android.app.Application;

/**
 * The app's activity manager. Nothing in the app asks it for an activity, so init keeps nothing.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }
}
