package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

/**
 * Handles text size for annotations of this type that are created later. Existing annotations are
 * not touched.
 */
public final class CreationTextSizePickerListener implements SliderPickerInspectorView.SliderPickerListener {

    /** The type of {@link com.pspdfkit.annotations.Annotation}s being created. */
    final AnnotationType type;
    /** The inspector followed by this handler object. */
    final AnnotationCreationInspector inspector;

    public CreationTextSizePickerListener(AnnotationCreationInspector inspector, AnnotationType type) {
        this.inspector = inspector;
        this.type = type;
    }

    /**
     * The text size is stored per annotation type for later creations.
     */
    @Override
    public void onValuePicked(SliderPickerInspectorView sliderPickerInspectorView, int selectedValue) {
        // Save text size for future annotation creations
        inspector.preferencesManager.setTextSize(type, selectedValue);

        // Set annotation creation thickness
        inspector.annotationCreationController.setThickness(selectedValue);

    }
}
