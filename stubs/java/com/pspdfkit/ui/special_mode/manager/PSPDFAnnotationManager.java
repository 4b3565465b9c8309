package com.pspdfkit.ui.special_mode.manager;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface PSPDFAnnotationManager {
    interface OnAnnotationSelectedListener {
        void onAnnotationSelected(Annotation annotation, boolean annotationCreated);
    }

    interface OnAnnotationDeselectedListener {
        void onAnnotationDeselected(Annotation annotation, boolean reselected);
    }

    interface OnAnnotationUpdatedListener {
        void onAnnotationUpdated(Annotation annotation);
    }

    interface OnAnnotationCreationModeChangeListener {
        void onEnterAnnotationCreationMode(AnnotationCreationController controller);

        void onChangeAnnotationCreationMode(AnnotationCreationController controller);

        void onExitAnnotationCreationMode(AnnotationCreationController controller);
    }

    interface OnAnnotationCreationModeSettingsChangeListener {
        void onAnnotationCreationModeSettingsChange(AnnotationCreationController controller);
    }

    interface OnAnnotationEditingModeChangeListener {
        void onEnterAnnotationEditingMode(AnnotationEditingController controller);

        void onChangeAnnotationEditingMode(AnnotationEditingController controller);

        void onExitAnnotationEditingMode(AnnotationEditingController controller);
    }

    void registerAnnotationSelectedListener(OnAnnotationSelectedListener listener);

    void unregisterAnnotationSelectedListener(OnAnnotationSelectedListener listener);

    void registerAnnotationDeselectedListener(OnAnnotationDeselectedListener listener);

    void unregisterAnnotationDeselectedListener(OnAnnotationDeselectedListener listener);

    void registerAnnotationUpdatedListener(OnAnnotationUpdatedListener listener);

    void unregisterAnnotationUpdatedListener(OnAnnotationUpdatedListener listener);

    void registerAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener listener);

    void unregisterAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener listener);

    void registerAnnotationCreationModeSettingsChangeListener(OnAnnotationCreationModeSettingsChangeListener listener);

    void unregisterAnnotationCreationModeSettingsChangeListener(OnAnnotationCreationModeSettingsChangeListener listener);

    void registerAnnotationEditingModeChangeListener(OnAnnotationEditingModeChangeListener listener);

    void unregisterAnnotationEditingModeChangeListener(OnAnnotationEditingModeChangeListener listener);
}
