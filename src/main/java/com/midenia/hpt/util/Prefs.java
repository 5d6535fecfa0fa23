/*
 * Forwards reads and writes of boolean flags to the theory-test Utils helpers, so flags read and
 * written here go through those helpers.
 */
package com.midenia.hpt.util;

import android.content.Context;

import com.midenia.theorytest.utils.Utils;

/**
 * Flags in the default shared preferences.
 */
public class Prefs {
    public static boolean getBool(Context context, String key, boolean defaultValue) {
        return Utils.getBool(context, key, defaultValue);
    }

    public static void setBool(Context context, String key, boolean value) {
        Utils.setBool(context, key, value);
    }
}
