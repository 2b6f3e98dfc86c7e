package com.jalbero.clean.encryp;

import android.content.Context;

/**
 * Stand-in: the key of the encrypted appCache paths is not derived here. No working decoder is
 * written for the code's hidden data (README, "Stand-ins in the app's own code"); the garbage
 * database ships with no rows, so nothing needs a key.
 */
public class AesUtils {

    /**
     * Returns the given fallback unchanged.
     */
    public static String getKey(Context context, String fallback) {
        return fallback;
    }
}
