/*
 * Maps three Wi-Fi broadcasts to short status texts: the on/off state, the connection state and
 * new scan results. Each text is sent to the handler given at construction as a message with what
 * 0 and the text as obj. Any other action is ignored, and nothing is sent for it.
 */
package com.elrifen.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

/**
 * Turns the Wi-Fi broadcasts into the text messages HomeFragment's handler switches on.
 */
public class WifiBroadcastReceiver extends BroadcastReceiver {
    private Handler handler;

    public WifiBroadcastReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String text;
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing state extra falls back to WIFI_STATE_UNKNOWN, which reaches the default
            // branch.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                case WifiManager.WIFI_STATE_ENABLING:
                    text = "正在打开";
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    text = "已经打开";
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    text = "正在关闭";
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    text = "已经关闭";
                    break;
                default:
                    text = "未知";
                    break;
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A missing NetworkInfo extra is treated the same as a disconnected network.
            text = info != null && info.isConnected() ? "已连接" : "没连接";
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            text = "列表发生变化";
        } else {
            return;
        }
        // what is 0 for every text, so the handler can tell the cases apart only by comparing obj.
        handler.sendMessage(handler.obtainMessage(0, text));
    }
}
