package com.atlassian.id.android.util;

import android.os.Build;

public class AndroidUtils {
    private AndroidUtils() { }

    /**
     * @param requiredAndroidVersion  with a constant representing the minimum required SDK version for the application
     * @return  true when the current SDK version supports the required SDK version
     */
    public static boolean checkAndroidSDKVersion(int requiredAndroidVersion) {
        // Compares against the running device's API level; equal counts as supported.
        return Build.VERSION.SDK_INT >= requiredAndroidVersion;
    }

}
