package com.pspdfkit.annotations.defaults;

import com.pspdfkit.annotations.AnnotationType;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface AnnotationPreferencesManager {
    int getColor(AnnotationType type);

    void setColor(AnnotationType type, int color);

    float getThickness(AnnotationType type);

    void setThickness(AnnotationType type, float thickness);

    float getTextSize(AnnotationType type);

    void setTextSize(AnnotationType type, float textSize);

    String getNoteAnnotationIcon(AnnotationType type);

    void setNoteAnnotationIcon(AnnotationType type, String iconName);
}
