package com.pspdfkit.annotations;

import android.graphics.RectF;

import com.pspdfkit.annotations.actions.Action;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class LinkAnnotation extends Annotation {
    public LinkAnnotation(int pageIndex, RectF box, Action action) {
        super(pageIndex);
        setBoundingBox(box);
        properties.setObject(3000, action);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.LINK;
    }

    public Action getAction() {
        return properties.getValue(3000, Action.class);
    }
}
