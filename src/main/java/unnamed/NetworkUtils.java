/*
 * Stateless helpers around ConnectivityManager and HttpURLConnection. httpGet can be pinned to one
 * Network. isWifiConnected and forceNetworkType both find their network through findNetwork, which
 * scans every network for the wanted transport and returns the first match.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Network helpers: a plain HTTP GET, the Wi-Fi state, and sending the app's traffic over one
 * transport (1 = Wi-Fi, 2 = mobile).
 */
public class NetworkUtils {

    /**
     * GETs the url over the given network (null: the default one) and returns the body, or null
     * when the request fails or answers other than 200.
     */
    public static String httpGet(String url, Network network) {
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            // Network.openConnection routes this single request over that network, whatever
            // network the process is bound to.
            connection = (HttpURLConnection) (network != null ? network.openConnection(target) : target.openConnection());
            // Each timeout is 10 s, so a dead link fails within about 10 s to connect and 10 s per
            // stalled read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            // getResponseCode sends the request. Any code but 200, even another 2xx such as 204,
            // yields null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The body is read in 4 KB chunks until -1 and decoded as UTF-8, whatever charset
                // the server names.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, the early null return for a non-200 answer included.
                connection.disconnect();
            }
        }
    }

    public static boolean isWifiConnected(Context context) throws ReflectiveOperationException {
        return findNetwork(context, NetworkCapabilities.TRANSPORT_WIFI) != null;
    }

    /**
     * Binds the process to a network of the type, so traffic reaches the camera's Wi-Fi even
     * though it has no internet. With no such network the binding is cleared.
     */
    public static void forceNetworkType(Context context, int networkType) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // When findNetwork returns null, that null clears any binding, and traffic returns to the
        // system default. Any type other than 1 means cellular.
        cm.bindProcessToNetwork(findNetwork(context, networkType == 1
                ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    private static Network findNetwork(Context context, int transport) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first match in getAllNetworks order wins, so with two Wi-Fi networks the order
        // decides. Networks with no capabilities are skipped, and null means no match.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(transport)) {
                return network;
            }
        }
        return null;
    }
}
