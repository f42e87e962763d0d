/*
 * Works with the WifiManager taken from the application context. getCurrentSsid reads the
 * connected network's name, disableWifi turns the radio off, and enableWifi turns the radio on and
 * asks to connect to the saved network whose SSID matches.
 */
package mkcl.os.ema.clicker.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Switches Wi-Fi off and back on to the network it was connected to.
 */
public class NetworkUtils {

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * SSID of the connected Wi-Fi network without quotes, "" when there is none.
     */
    public static String getCurrentSsid(Context context) {
        WifiInfo info = wifiManager(context).getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // The SSID is reported wrapped in double quotes, so "\"Lab\"" becomes Lab; every quote
        // character is removed.
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    public static void enableWifi(Context context, String ssid) {
        WifiManager wifiManager = wifiManager(context);
        wifiManager.setWifiEnabled(true);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null)
            return;
        for (WifiConfiguration network : networks) {
            // Saved configurations keep the SSID in quotes, so the name is wrapped before
            // comparing. With no saved match, no network is selected; enableNetwork with true
            // disables the other networks.
            if (("\"" + ssid + "\"").equals(network.SSID)) {
                wifiManager.enableNetwork(network.networkId, true);
            }
        }
    }

    public static void disableWifi(Context context) {
        wifiManager(context).setWifiEnabled(false);
    }
}
