/*
 * Contract between the connecting page and its presenter: connect runs the connection, and the
 * View is told of an error, asked to open the preview, or asked to offer a file copy.
 */
package unnamed;

import android.content.Context;

/**
 * The connecting page (ConnectionActivity) and its presenter (ConnectionPresenter).
 */
public interface ConnectionContract {

    interface View {
        void showConnectError(Throwable throwable);

        void openPreviewActivity();

        void showFileCopyDialog();
    }

    interface Presenter {
        void connect(Context context);
    }
}
