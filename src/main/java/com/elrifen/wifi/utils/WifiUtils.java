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

    public static void disconnectNetwork(WifiManager manager) {
        manager.disconnect();
    }
}
