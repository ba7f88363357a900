/*
 * A singleton that registers ConnectivityManager network callbacks by transport and relays
 * availability and loss to app callbacks, tagged with the type asked for. register must run first
 * to fetch the ConnectivityManager, which registerCallback and unregisterAll both use. Each
 * registerCallback adds one system callback to a list, and unregisterAll unregisters all of them
 * and empties it.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks networks by transport (1 = Wi-Fi, 2 = mobile) and tells each registered callback when a
 * network of its type comes up or goes away.
 */
public class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();

    private ConnectivityManager connectivityManager;
    private final List<ConnectivityManager.NetworkCallback> registered = new ArrayList<>();

    public interface Callback {
        void onNetworkAvailable(int networkType, Network network);

        void onNetworkLost(int networkType, Network network);
    }

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        // Fetched through the application context, so the manager is not taken from the caller's
        // activity.
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void registerCallback(final int networkType, final Callback callback) {
        // Any type other than 1 is treated as mobile (cellular transport).
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(networkType == 1 ? NetworkCapabilities.TRANSPORT_WIFI
                        : NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // networkType is echoed back unchanged, so one Callback registered for both types
                // can tell the events apart.
                callback.onNetworkAvailable(networkType, network);
            }

            @Override
            public void onLost(Network network) {
                callback.onNetworkLost(networkType, network);
            }
        };
        // Throws if register was never called, because connectivityManager is still null then.
        connectivityManager.registerNetworkCallback(request, networkCallback);
        registered.add(networkCallback);
    }

    public void unregisterAll() {
        for (ConnectivityManager.NetworkCallback networkCallback : registered) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        // Emptied after unregistering, so a second unregisterAll does not unregister the same
        // callbacks again.
        registered.clear();
    }
}
