// Stand-in for io.fabric.sdk.android.Fabric (crash-reporting set-up, not served): only records
// that the app started it.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile boolean initialized;

    public static void with(Context context, Object... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
