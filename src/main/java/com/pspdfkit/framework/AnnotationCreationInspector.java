/*
 * Wraps an annotation creation controller as an inspector, building the base inspector from the
 * context, annotation preferences and annotation defaults of the controller's fragment.
 */
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;

public final class AnnotationCreationInspector extends BaseAnnotationInspector {

    /** Our annotation creation controller */
    public final AnnotationCreationController annotationCreationController;

    public AnnotationCreationInspector(AnnotationCreationController annotationCreationController) {
        // The controller must be non-null and have a fragment, because all three base arguments
        // are read from it before any field is assigned.
        super(annotationCreationController.getFragment().getContext(),
                annotationCreationController.getFragment().getAnnotationPreferences(),
                annotationCreationController.getFragment().getAnnotationDefaults());
        // Creation picker listeners read this field to apply picked values to new annotations.
        this.annotationCreationController = annotationCreationController;
    }
}
