package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

/**
 * Changes the thickness for annotations of this type that are created later. Existing annotations
 * are not touched.
 */
public final class CreationThicknessPickerListener implements SliderPickerInspectorView.SliderPickerListener {

    /** The type of {@link com.pspdfkit.annotations.Annotation}s being created. */
    final AnnotationType type;
    /** The inspector followed by this handler object. */
    final AnnotationCreationInspector inspector;

    public CreationThicknessPickerListener(AnnotationCreationInspector inspector, AnnotationType type) {
        this.inspector = inspector;
        this.type = type;
    }

    /**
     * Stores the thickness per type before applying it to the controller.
     */
    @Override
    public void onValuePicked(SliderPickerInspectorView sliderPickerInspectorView, int selectedValue) {
        // Save thickness for future annotation creations
        inspector.preferencesManager.setThickness(type, selectedValue);

        // Set annotation creation thickness
        inspector.annotationCreationController.setThickness(selectedValue);

    }
}
