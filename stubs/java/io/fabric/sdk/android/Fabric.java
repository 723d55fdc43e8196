// Stand-in for Fabric: keeps the kits it is started with (once per process) and reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            Log.d("Fabric", "started with " + Arrays.toString(singleton.kits));
        }
        return singleton;
    }
}
