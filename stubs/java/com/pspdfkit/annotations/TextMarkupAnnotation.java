package com.pspdfkit.annotations;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public abstract class TextMarkupAnnotation extends Annotation {
    protected TextMarkupAnnotation(int pageIndex, List<RectF> rects) {
        super(pageIndex);
        setRects(rects);
    }

    @SuppressWarnings("unchecked")
    public List<RectF> getRects() {
        return properties.getValue(5000, List.class);
    }

    /** Sets the marked rects; the bounding box becomes their union. */
    public void setRects(List<RectF> rects) {
        properties.setObject(5000, new ArrayList<>(rects));
        if (!rects.isEmpty()) {
            RectF box = new RectF(rects.get(0));
            for (RectF rect : rects) box.union(rect);
            setBoundingBox(box);
        }
    }
}
