package ixvalor.util2;

import android.util.Log;

/**
 * Log output of the clean module, off unless IxvaLorManager.setDebug(true).
 */
public class DebugLog {
    public static boolean enabled = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
