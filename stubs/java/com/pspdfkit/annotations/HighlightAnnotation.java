package com.pspdfkit.annotations;

import android.graphics.RectF;

import java.util.List;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class HighlightAnnotation extends TextMarkupAnnotation {
    public HighlightAnnotation(int pageIndex, List<RectF> rects) {
        super(pageIndex, rects);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.HIGHLIGHT;
    }
}
