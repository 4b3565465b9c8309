/*
 * Reports whether the device has a connected network, using the per-type NetworkInfo query.
 */
package com.renrivik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.atlassian.android.core.logging.Sawyer;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();

    public static boolean isNetworkOnline(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Type 0 is checked first and type 1 only when 0 is not connected; either one in
            // CONNECTED state gives true.
            NetworkInfo netInfo = cm.getNetworkInfo(0);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(1);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    status = true;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing connectivity service, is logged and reported as
            // offline.
            Sawyer.e(TAG, e, "Error checking network connection");
        }

        return status;

    }
}
