package com.pspdfkit.ui.special_mode.controller;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface AnnotationCreationController {
    AnnotationType getCurrentlyEditedAnnotationType();

    PSPDFAnnotationManager getAnnotationManager();

    void changeAnnotationCreationMode(AnnotationType annotationType);

    AnnotationEditingConfiguration getAnnotationEditingConfiguration();

    int getColor();

    void setColor(int color);

    int getFillColor();

    void setFillColor(int fillColor);

    int getThickness();

    void setThickness(int thickness);

    boolean shouldDisplayPicker();

    void toggleAnnotationInspector();

    void bindAnnotationInspectorController(AnnotationInspectorController inspectorController);

    void unbindAnnotationInspectorController();

    PSPDFFragment getFragment();
}
