package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;

import java.util.EnumSet;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class FreeTextAnnotationDefaultsProvider extends BaseDefaultsProvider {
    public FreeTextAnnotationDefaultsProvider(Context context) {
        super(context, AnnotationType.FREETEXT, EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.TEXT_SIZE));
    }
}
