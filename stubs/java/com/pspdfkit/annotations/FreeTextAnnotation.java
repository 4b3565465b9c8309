package com.pspdfkit.annotations;

import android.graphics.RectF;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class FreeTextAnnotation extends Annotation {
    public FreeTextAnnotation(int pageIndex, RectF box, String contents) {
        super(pageIndex);
        setBoundingBox(box);
        setContents(contents);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.FREETEXT;
    }

    public int getTextColor() {
        return properties.getInt(1003, 0xFF000000);
    }

    public void setTextColor(int color) {
        properties.setInteger(1003, color);
    }

    public float getTextSize() {
        return properties.getFloat(1002);
    }

    public void setTextSize(float size) {
        properties.setObject(1002, size);
    }
}
