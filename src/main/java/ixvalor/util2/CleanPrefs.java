package ixvalor.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Clean records kept in the ly_config preferences.
 */
public class CleanPrefs {
    /**
     * A package cleaned less than 3 minutes ago is not cleaned again.
     */
    public static final long CLEAN_INTERVAL = 3 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ly_config", Context.MODE_PRIVATE);
    }

    public static boolean isCleanDue(Context context, String packageName) {
        return System.currentTimeMillis() - prefs(context).getLong("clean_time_" + packageName, 0) >= CLEAN_INTERVAL;
    }

    public static void saveCleanTime(Context context, String packageName) {
        prefs(context).edit().putLong("clean_time_" + packageName, System.currentTimeMillis()).apply();
    }

    /**
     * Adds to the total of bytes cleaned so far.
     */
    public static void addRubbishSize(Context context, long size) {
        SharedPreferences sp = prefs(context);
        sp.edit().putLong("rubbish_size", sp.getLong("rubbish_size", 0) + size).apply();
    }
}
