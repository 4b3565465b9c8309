package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Configuration;

/** Screen size classes of the device. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** Whether the screen's shorter side is at least the given dp. */
    public static boolean isScreenSizeAtLeast(Context context, int dp) {
        return isSmallestWidthAtLeast(context, dp);
    }

    public static boolean isSmallestWidthAtLeast(Context context, int dp) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= dp;
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
