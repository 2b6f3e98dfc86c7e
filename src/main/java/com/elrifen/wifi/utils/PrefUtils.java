/*
 * Static wrappers that read and write single values in one private SharedPreferences file. Each
 * put opens an editor and calls commit, which writes to disk synchronously on the calling thread
 * before returning. Each get returns defaultValue when the key is absent.
 */
package com.elrifen.wifi.utils;

import android.content.Context;

public class PrefUtils {
    /**
     * Every method uses this one file, so all keys share a namespace across types; reading a key
     * with a getter of a different type than it was stored with throws ClassCastException.
     */
    private static final String SHARE_PREFS_NAME = "itcast";

    //sharedpreferences

    public static void putBoolean(Context ctx, String key, boolean value) {
        ctx.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        return ctx.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putString(Context ctx, String key, String value) {
        ctx.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        return ctx.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        ctx.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getInt(Context ctx, String key, int defaultValue) {
        return ctx.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putFloat(Context ctx, String key, float value) {
        ctx.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }

    public static float getFloat(Context ctx, String key, float defaultValue) {
        return ctx.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public static void putLong(Context ctx, String key, Long value) {
        // value is unboxed, so passing null throws a NullPointerException.
        ctx.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static Long getLong(Context ctx, String key, Long defaultValue) {
        // defaultValue is unboxed before the lookup, so null throws even when the key exists.
        return ctx.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }
}
