/*
 * Loads typefaces from the fonts asset folder once per name and serves later requests from a
 * static cache.
 */
package com.midenia.theorytest.ui.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {
    private final static String FONT_URI = "fonts/%s";

    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context c, String font) {
        // Locking keeps the check and the insert together, so concurrent callers for one name
        // create a single typeface.
        synchronized (cache) {
            if (!cache.containsKey(font)) {
                Typeface t = Typeface.createFromAsset(c.getAssets(), String.format(FONT_URI, font));
                cache.put(font, t);
            }
            return cache.get(font);
        }
    }
}
