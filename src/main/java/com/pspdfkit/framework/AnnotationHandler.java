/*
 * Callback surface through which the annotation creation and editing controllers report bound,
 * changed and unbound states, style changes and annotation events. It extends the public
 * annotation manager interface, so each controller can return it from getAnnotationManager.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

public interface AnnotationHandler extends PSPDFAnnotationManager {

    void onCreationControllerBound(final AnnotationCreationController controller);

    void onEditingControllerBound(final AnnotationEditingController controller);

    void onAnnotationEdited(final Annotation annotation, final boolean displayToast);

    void onAnnotationUpdated(final Annotation annotation, final boolean hideShapeInspector);

    void onCreationControllerChanged(final AnnotationCreationController controller);

    void onEditingControllerUnbound(final AnnotationEditingController controller);

    void onCreationControllerUnbound(AnnotationCreationController creationController);

    void onEditingControllerChanged(AnnotationEditingController editingController);

    /**
     * Sent by the creation controller when a style setter changes a value outside a selection
     * reload.
     */
    void onCreationModeChanged(AnnotationCreationController controller);

    void onAnnotationSelected(final Annotation annotation);
}
