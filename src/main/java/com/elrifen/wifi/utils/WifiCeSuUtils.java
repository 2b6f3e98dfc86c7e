package com.elrifen.wifi.utils;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.Locale;

public class WifiCeSuUtils {
    private static long lastRx;
    private static long lastTx;
    private static long lastTime;

    /**
     * {download, upload} in bytes per second of the uid's traffic since the previous call; the
     * first call gives {0, 0}.
     */
    public static synchronized long[] getNetSpeed(int uid) {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        long now = SystemClock.elapsedRealtime();
        long[] speed = new long[2];
        if (lastTime > 0 && now > lastTime) {
            speed[0] = Math.max(0, rx - lastRx) * 1000 / (now - lastTime);
            speed[1] = Math.max(0, tx - lastTx) * 1000 / (now - lastTime);
        }
        lastRx = rx;
        lastTx = tx;
        lastTime = now;
        return speed;
    }

    /**
     * Bytes per second as B/s, KB/s or MB/s.
     */
    public static String kbToBig(long bytes) {
        if (bytes < 1024) {
            return bytes + "B/s";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB/s", bytes / 1024f);
        }
        return String.format(Locale.US, "%.2fMB/s", bytes / 1024f / 1024f);
    }
}
