package com.pspdfkit.annotations;

import android.graphics.RectF;

import com.pspdfkit.annotations.actions.Action;

import java.util.Date;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class LinkAnnotation extends Annotation {
    /** A link read from a file, with the file's date for it or none. */
    public LinkAnnotation(int pageIndex, RectF box, Action action, Date created) {
        super(pageIndex);
        setBoundingBox(box);
        properties.setObject(3000, action);
        properties.setDate(CREATED, created);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.LINK;
    }

    public Action getAction() {
        return properties.getValue(3000, Action.class);
    }
}
