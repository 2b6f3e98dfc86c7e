/*
 * Checks whether one of this app's services is running, by scanning ActivityManager's list of
 * running services.
 */
package com.elrifen.wifi.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServerUtils {

    /**
     * Whether a service of this app whose class is named className (without its package) runs.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions the list holds only the caller's own services, which the
        // package test below accepts anyway.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            String name = info.service.getClassName();
            // Only the simple class name is compared: "com.x.FloatingService" matches
            // "FloatingService". A name without a dot gives lastIndexOf -1, so the whole name is
            // compared.
            if (info.service.getPackageName().equals(context.getPackageName())
                    && name.substring(name.lastIndexOf('.') + 1).equals(className)) {
                return true;
            }
        }
        return false;
    }
}
