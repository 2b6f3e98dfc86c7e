/*
 * Shows short toasts and keeps at most one loading dialog, held in a static field shared by all
 * callers.
 */
package com.elrifen.wifi.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class alertUtil {
    private static ProgressDialog loading;

    public static void Go(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the one loading indicator, in place of any earlier one.
     */
    public static void showLoading(Activity activity) {
        // Dismissing first keeps at most one dialog open. Otherwise an earlier dialog would stay
        // on screen with no reference left to close it.
        hideLoading();
        loading = ProgressDialog.show(activity, null, "加载中...");
    }

    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            // Clearing the field makes any further hideLoading call do nothing.
            loading = null;
        }
    }
}
