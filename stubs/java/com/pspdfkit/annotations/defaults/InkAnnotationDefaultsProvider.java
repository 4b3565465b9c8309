package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;

import java.util.EnumSet;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class InkAnnotationDefaultsProvider extends BaseDefaultsProvider {
    public InkAnnotationDefaultsProvider(Context context) {
        super(context, AnnotationType.INK, EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS));
    }
}
