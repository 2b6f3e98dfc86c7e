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
     * The 0–100 strength that the list, its icons and the detail page use: -55 dBm or more is
     * 100, -100 dBm or less is 0.
     */
    public static int getLevel(int rssi) {
        return WifiManager.calculateSignalLevel(rssi, 101);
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
