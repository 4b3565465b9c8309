package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;

/**
 * Changes the color for annotations of this type that are created later. Existing annotations are
 * not touched.
 */
public final class CreationColorPickerListener implements ColorPickerInspectorView.ColorPickerListener {

    /** The type of {@link com.pspdfkit.annotations.Annotation}s being created. */
    final AnnotationType type;
    /** The inspector followed by this handler object. */
    final AnnotationCreationInspector inspector;

    public CreationColorPickerListener(AnnotationCreationInspector inspector, AnnotationType type) {
        this.inspector = inspector;
        this.type = type;
    }

    /**
     * Stores the color per type before applying it to the controller.
     */
    @Override
    public void onColorPicked(ColorPickerInspectorView colorPickerInspectorView, int selectedColor) {
        // Save color for future annotation creations.
        inspector.preferencesManager.setColor(type, selectedColor);

        // Set annotation creation color.
        inspector.annotationCreationController.setColor(selectedColor);
    }
}
