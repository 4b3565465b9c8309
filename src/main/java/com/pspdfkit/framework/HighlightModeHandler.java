/*
 * Supplies the highlight-specific parts of text markup creation: the annotation created on the
 * page index inherited from TextMarkupHandler, and the mode key and annotation type that identify
 * highlighting. All other behaviour is inherited.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;

import java.util.ArrayList;

/**
 * Handles creation of highlight annotations.
 */
public final class HighlightModeHandler extends TextMarkupHandler {

    public HighlightModeHandler(@NonNull final AnnotationCreationModeController modeContext) {
        super(modeContext);
    }

    @Override
    protected final TextMarkupAnnotation createAnnotation() {
        // The highlight starts with an empty list of rectangles.
        return new HighlightAnnotation(pageIndex, new ArrayList<RectF>());
    }

    @NonNull
    @Override
    public final AnnotationGroupKey getAnnotationMode() {
        return AnnotationGroupKey.HIGHLIGHT_ANNOTATIONS;
    }

    @NonNull
    @Override
    public final AnnotationType getAnnotationType() {
        return AnnotationType.HIGHLIGHT;
    }

}
