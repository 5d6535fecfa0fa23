// Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android.Fabric), which no Maven
// registry serves. Plain stand-in: it keeps the kits it is given and reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric(Arrays.asList(kits));
        }
        return instance;
    }
}
