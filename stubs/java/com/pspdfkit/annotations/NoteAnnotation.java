package com.pspdfkit.annotations;

import android.graphics.RectF;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class NoteAnnotation extends Annotation {
    public NoteAnnotation(int pageIndex, RectF box, String contents, String iconName) {
        super(pageIndex);
        setBoundingBox(box);
        setContents(contents);
        setIconName(iconName);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.NOTE;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    public String getIconName() {
        return properties.getString(4000);
    }

    public void setIconName(String iconName) {
        properties.setString(4000, iconName);
    }
}
