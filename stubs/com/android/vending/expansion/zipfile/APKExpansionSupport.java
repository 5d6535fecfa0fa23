// Stand-in for the Play APK-expansion zip_file library's APKExpansionSupport
// (com.android.vending.expansion.zipfile), which no Maven registry serves: it opens this app's
// expansion files where the downloader's Helpers puts them.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * The main and patch expansion files of the given versions as one zip (a patch entry hides the
     * main entry of the same name), or null when neither file is there.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        ZipResourceFile zip = null;
        for (boolean main : new boolean[] {true, false}) {
            File file = new File(Helpers.generateSaveFileName(ctx,
                    Helpers.getExpansionAPKFileName(ctx, main, main ? mainVersion : patchVersion)));
            if (file.isFile()) {
                if (zip == null) {
                    zip = new ZipResourceFile();
                }
                zip.addPatchFile(file);
            }
        }
        return zip;
    }
}
