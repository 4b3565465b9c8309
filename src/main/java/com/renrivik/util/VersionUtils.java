/*
 * Static checks of the running Android API level against fixed platform releases, so callers can
 * branch on features without comparing SDK_INT themselves.
 */
package com.renrivik.util;

import android.os.Build;

public final class VersionUtils {

    private VersionUtils() {
    }

    public static boolean isBuildVersionUnderJellyBean() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isBuildVersionKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isBuildVersionLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True exactly when the Lollipop-or-later check is false, so the two always agree.
     */
    public static boolean isBuildVersionUnderLollipop() {
        return !isBuildVersionLollipopOrLater();
    }

    public static boolean isBuildVersionOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
