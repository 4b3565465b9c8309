package com.pspdfkit.ui.special_mode.controller;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface AnnotationEditingController {
    Annotation getCurrentlySelectedAnnotation();

    PSPDFAnnotationManager getAnnotationManager();

    void deleteCurrentlySelectedAnnotation();

    void saveCurrentlySelectedAnnotation();

    PSPDFFragment getFragment();

    boolean shouldDisplayPicker();

    void toggleAnnotationInspector();

    void bindAnnotationInspectorController(AnnotationInspectorController controller);

    void unbindAnnotationInspectorController();
}
