/*
 * Holds the context, the style preferences and the defaults manager that annotation inspectors
 * share. Subclasses pass all three through the protected constructor and read them from public
 * final fields.
 */
package com.pspdfkit.framework;

import android.content.Context;

import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;

/** What every annotation inspector works with: the context, the stored styles and the defaults. */
public abstract class BaseAnnotationInspector {

    public final Context context;
    /**
     * Final, so an inspector keeps the managers it was built with.
     */
    public final AnnotationPreferencesManager preferencesManager;
    public final AnnotationDefaultsManager defaultsManager;

    protected BaseAnnotationInspector(Context context, AnnotationPreferencesManager preferencesManager,
            AnnotationDefaultsManager defaultsManager) {
        this.context = context;
        this.preferencesManager = preferencesManager;
        this.defaultsManager = defaultsManager;
    }
}
