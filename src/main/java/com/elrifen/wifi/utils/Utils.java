/*
 * Reads one meta-data entry from this app's manifest.
 */
package com.elrifen.wifi.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * The manifest's meta-data value for key, or null where there is none.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A non-string value, such as an integer, is returned as its toString text.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return info.metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // This happens only if the app's own package is not found; the error is logged and
            // null is returned.
            e.printStackTrace();
        }
        return null;
    }
}
