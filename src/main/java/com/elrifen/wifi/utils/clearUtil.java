package com.elrifen.wifi.utils;

import android.app.Activity;
import android.content.Context;

import com.jalbero.clean.IxvaLorManager;

/**
 * Opens the phone-clean pages from the home buttons and the notification shortcuts.
 */
public class clearUtil {

    /**
     * "sjql" opens junk clean (12), "ncjs" memory boost (13) and "sjjw" the CPU cooler (14).
     * Returns true when a page was started; any other tag starts nothing.
     */
    public static boolean clearInfo(Activity activity, Context context, String tag) {
        int pageValue;
        if ("sjql".equals(tag)) {
            pageValue = 12;
        } else if ("ncjs".equals(tag)) {
            pageValue = 13;
        } else if ("sjjw".equals(tag)) {
            pageValue = 14;
        } else {
            return false;
        }
        IxvaLorManager.getInstance().startCleanPage(activity, pageValue, null);
        return true;
    }
}
