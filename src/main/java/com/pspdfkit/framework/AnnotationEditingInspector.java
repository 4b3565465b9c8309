/*
 * Wraps an annotation editing controller as an inspector, building the base inspector from the
 * context, annotation preferences and annotation defaults of the controller's fragment.
 */
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

public final class AnnotationEditingInspector extends BaseAnnotationInspector {

    /** Annotation editing controller that we are encapsuating. */
    final AnnotationEditingController annotationEditingController;

    public AnnotationEditingInspector(AnnotationEditingController annotationEditingController) {
        // The controller must be non-null and have a fragment, because the base arguments come
        // from it before the field is set.
        super(annotationEditingController.getFragment().getContext(),
                annotationEditingController.getFragment().getAnnotationPreferences(),
                annotationEditingController.getFragment().getAnnotationDefaults());
        // Editing picker listeners call this field to save the selected annotation after each
        // change.
        this.annotationEditingController = annotationEditingController;
    }
}
