package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView;

/**
 * Detail-view counterpart of the color picker listener, covering annotations of this type created
 * later.
 */
public final class CreationColorDetailPickerListener implements ColorPickerInspectorDetailView.ColorPickerListener {

    /** The type of {@link com.pspdfkit.annotations.Annotation}s being created. */
    final AnnotationType type;
    /** The inspector followed by this handler object. */
    final AnnotationCreationInspector inspector;

    public CreationColorDetailPickerListener(AnnotationCreationInspector inspector, AnnotationType type) {
        this.inspector = inspector;
        this.type = type;
    }

    /**
     * Stores the color per type before applying it to the controller.
     */
    @Override
    public void onColorPicked(ColorPickerInspectorDetailView colorPickerInspectorView, int selectedColor) {
        // Save color for future annotation creations.
        inspector.preferencesManager.setColor(type, selectedColor);

        // Set annotation creation color.
        inspector.annotationCreationController.setColor(selectedColor);
    }
}
