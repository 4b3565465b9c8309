/*
 * Gives every caller one shared SharedPreferences file for the annotation tools, created lazily on
 * the first get.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.SharedPreferences;

/** The shared preferences that keep the annotation tools' last choices. */
public final class AnnotationPreferences {

    private static AnnotationPreferences instance;

    public final SharedPreferences preferences;

    private AnnotationPreferences(Context context) {
        // The application context keeps the long-lived singleton from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("pspdf__annotation_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore
     * their context.
     */
    public static synchronized AnnotationPreferences get(Context context) {
        if (instance == null) {
            instance = new AnnotationPreferences(context);
        }
        return instance;
    }
}
