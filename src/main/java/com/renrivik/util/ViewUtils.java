/*
 * Removes global layout listeners with the method the running platform version supports, and
 * applies slide animations for back and forward activity transitions.
 */
package com.renrivik.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build.VERSION_CODES;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renrivik.beta.R;

public class ViewUtils {

    // Below Jelly Bean only the older removeGlobalOnLayoutListener method is available.
    @TargetApi(VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        // A null view makes this a no-op.
        if( v != null ){

            ViewTreeObserver observer = v.getViewTreeObserver();

            // VersionUtils decides which of the two removal calls is made, each given the same
            // listener.
            if (VersionUtils.isBuildVersionUnderJellyBean()) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            } else {
                observer.removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    private ViewUtils(){}

    public static void setOverrideForActivityBackTransition(Activity activity){
        // Back: the new screen slides in and the old one out, using the "right" animation pair.
        activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
    }

    public static void setOverrideForActivityForwardTransition(Activity activity){
        // Forward uses the "left" animation pair; call right after starting or finishing an
        // activity.
        activity.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
    }
}
