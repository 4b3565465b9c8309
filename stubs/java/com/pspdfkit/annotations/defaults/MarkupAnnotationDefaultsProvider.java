package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;

import java.util.EnumSet;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class MarkupAnnotationDefaultsProvider extends BaseDefaultsProvider {
    public MarkupAnnotationDefaultsProvider(Context context, AnnotationType type) {
        super(context, type, EnumSet.of(AnnotationProperty.COLOR));
    }
}
