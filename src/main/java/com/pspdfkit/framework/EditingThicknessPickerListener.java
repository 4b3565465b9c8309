package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

/**
 * Edits the ink line width of one existing annotation.
 */
public final class EditingThicknessPickerListener implements SliderPickerInspectorView.SliderPickerListener {

    /** The annotation to be edited. */
    final Annotation annotation;
    /** The inspector followed by this handler object. */
    final AnnotationEditingInspector inspector;

    public EditingThicknessPickerListener(AnnotationEditingInspector inspector, Annotation annotation) {
        this.inspector = inspector;
        this.annotation = annotation;
    }

    /**
     * The save happens only when setInkLineWidth returns true.
     */
    @Override
    public void onValuePicked(SliderPickerInspectorView sliderPickerInspectorView, int selectedValue) {
        // Save thickness
        if (AnnotationUtils.setInkLineWidth(annotation, selectedValue)) {
            // Make the annotation editing controller save the annotation
            inspector.annotationEditingController.saveCurrentlySelectedAnnotation();
        }
    }
}
