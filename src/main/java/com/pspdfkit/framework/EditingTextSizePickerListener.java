package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

/**
 * Edits the free text size of one existing annotation.
 */
public final class EditingTextSizePickerListener implements SliderPickerInspectorView.SliderPickerListener {

    /** The annotation to be edited. */
    final Annotation annotation;
    /** The inspector followed by this handler object. */
    final AnnotationEditingInspector inspector;

    public EditingTextSizePickerListener(AnnotationEditingInspector inspector, Annotation annotation) {
        this.inspector = inspector;
        this.annotation = annotation;
    }

    /**
     * The save happens only when setFreeTextSize returns true.
     */
    @Override
    public void onValuePicked(SliderPickerInspectorView sliderPickerInspectorView, int selectedValue) {
        // Save text size
        if (AnnotationUtils.setFreeTextSize(annotation, selectedValue)) {
            // Make the annotation editing controller save the annotation
            inspector.annotationEditingController.saveCurrentlySelectedAnnotation();
        }
    }
}
