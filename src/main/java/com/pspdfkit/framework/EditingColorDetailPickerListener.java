package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView;

/**
 * Detail-view counterpart for editing one existing annotation's color.
 */
public final class EditingColorDetailPickerListener implements ColorPickerInspectorDetailView.ColorPickerListener {

    /** The annotation to be edited. */
    final Annotation annotation;
    /** The inspector followed by this handler object. */
    final AnnotationEditingInspector inspector;

    public EditingColorDetailPickerListener(AnnotationEditingInspector inspector, Annotation annotation) {
        this.inspector = inspector;
        this.annotation = annotation;
    }

    /**
     * The color is set on the annotation before the controller saves.
     */
    @Override
    public void onColorPicked(ColorPickerInspectorDetailView colorPickerInspectorDetailView, int selectedColor) {

        // Save color
        AnnotationUtils.setAnnotationColor(annotation, selectedColor);

        // Make the annotation editing controller save the annotation
        inspector.annotationEditingController.saveCurrentlySelectedAnnotation();
    }
}
