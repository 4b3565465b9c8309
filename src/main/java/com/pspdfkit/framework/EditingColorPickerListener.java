package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;

/**
 * Edits one existing annotation in place. Every pick also saves the currently selected annotation.
 */
public final class EditingColorPickerListener implements ColorPickerInspectorView.ColorPickerListener {

    /** The annotation to be edited. */
    final Annotation annotation;
    /** The inspector followed by this handler object. */
    final AnnotationEditingInspector inspector;

    public EditingColorPickerListener(AnnotationEditingInspector inspector, Annotation annotation) {
        this.inspector = inspector;
        this.annotation = annotation;
    }

    /**
     * The color is set on the annotation before the controller saves.
     */
    @Override
    public void onColorPicked(ColorPickerInspectorView colorPickerInspectorView, int selectedColor) {
        // Save color
        AnnotationUtils.setAnnotationColor(annotation, selectedColor);

        // Make the annotation editing controller save the annotation
        inspector.annotationEditingController.saveCurrentlySelectedAnnotation();
    }
}
