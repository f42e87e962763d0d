/*
 * Both checks go through activeNetwork, which returns the active network only when it reports
 * connected, so a network that is still connecting counts as none. checkNetworkConnectionWifi also
 * requires TYPE_WIFI, so a connected mobile network gives false.
 */
package mkcl.os.ema.clicker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks; they show nothing to the user.
 */
public class Network {

    private static NetworkInfo activeNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean checkNetworkConnection(Context context) {
        return activeNetwork(context) != null;
    }

    public static boolean checkNetworkConnectionWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
