package com.elrifen.wifi.utils;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtils {

    /**
     * The current connection.
     */
    public static WifiInfo getWiFiInfo(WifiManager manager) {
        return manager.getConnectionInfo();
    }

    /**
     * Disables the current network, so that the system does not join it again at once, and drops
     * the connection.
     */
    public static void disconnectNetwork(WifiManager manager) {
        manager.disableNetwork(getWiFiInfo(manager).getNetworkId());
        manager.disconnect();
    }
}
