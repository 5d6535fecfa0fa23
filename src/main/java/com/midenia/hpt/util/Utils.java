package com.midenia.hpt.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.midenia.carlite.R;

import java.io.IOException;
import java.util.Locale;

/**
 * Helpers for the hazard perception screens: formatting minutes as a clock string, setting an
 * image's alpha, and checking that the clip videos can be played.
 */
public class Utils {
    /**
     * Minutes as m:ss, e.g. 2.5 gives "2:30".
     */
    public static String minsToString(float minutes) {
        // Rounding to whole seconds first keeps the carry right: 1.999 minutes gives 119.94
        // seconds, which rounds to 120, shown as "2:00" and not "1:60".
        int seconds = Math.round(minutes * 60);
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The alpha is passed straight to setImageAlpha, which takes 0 to 255.
     */
    public static void setImageApha(ImageView imageView, int alpha) {
        imageView.setImageAlpha(alpha);
    }

    /**
     * Built-in clips are always there; otherwise the expansion file of this version must open.
     */
    public static boolean checkVideoFilesAvailable(Context context, int expansionMainVersion) {
        if (context == null) {
            return false;
        }
        // A boolean resource marks builds that carry the clips inside the app.
        if (context.getResources().getBoolean(R.bool.isHptVideoBuildIn)) {
            return true;
        }
        try {
            // The same version is passed as both main and patch version. A null zip file or an
            // IOException both count as unavailable.
            return APKExpansionSupport.getAPKExpansionZipFile(context, expansionMainVersion, expansionMainVersion) != null;
        } catch (IOException e) {
            return false;
        }
    }
}
