/*
 * Stand-in for the outside Wi-Fi library's base activity (com.tj24.easywifi), which no registry
 * serves: a small working replacement written from its callers (ui.WifiDetail). It adds the
 * network to WifiManager with the given key and enables it.
 */
package com.tj24.easywifi.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

public abstract class WifiActivity extends Activity {

    /**
     * type 1 open, 2 WEP, 3 WPA. Reports through onConnectWifiSucess or onConnectWifiFail.
     */
    public void connectWifi(String ssid, String password, int type) {
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.wepKeys[0] = quoted(password);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = manager.addNetwork(config);
        if (netId == -1) {
            onConnectWifiFail("无法添加网络 " + ssid);
        } else if (!manager.enableNetwork(netId, true)) {
            onConnectWifiFail("无法连接网络 " + ssid);
        } else {
            onConnectWifiSucess();
        }
    }

    // WifiInfo.getSSID() already gives the name in quotes
    private static String quoted(String text) {
        return text.startsWith("\"") ? text : "\"" + text + "\"";
    }

    public abstract void onConnectWifiSucess();

    public abstract void onConnectWifiFail(String reason);
}
