/*
 * Shows the connecting toast, then forces the app's traffic onto the given network type.
 */
package unnamed;

import android.content.Context;

import com.pelveren.lercenker.R;

/**
 * Before a connect: tells the user the app is connecting and sends its traffic over the given
 * network type (1 = Wi-Fi, the camera's network).
 */
public class ConnectionHelper {

    public static void showConnectingTip(Context context, int networkType) {
        ToastUtils.show(context.getString(R.string.connection_connecting));
        // The toast is shown first, so the user sees it before the network change starts.
        NetworkUtils.forceNetworkType(context, networkType);
    }
}
