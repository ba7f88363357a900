/*
 * The presenter has no methods of its own; the view only receives the presenter's callbacks.
 */
package unnamed;

/**
 * The home screen: the presenter reports storage-permission events and update checks to the view.
 */
public interface HomeContract {

    interface View {
        void onPermissionEvent(String event);

        void onVersionChecked(boolean updated);
    }

    interface Presenter {
    }
}
