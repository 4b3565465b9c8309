/*
 * Holds the single annotation selected for editing and reports its lifecycle to an
 * AnnotationHandler. A first selection is reported as bound, a replacement as changed, and null as
 * unbound. Delete and save act on the selection only while the fragment has an activity, and both
 * end by reporting completion through AnnotationUtils. Inspector binding uses the same
 * pending-refresh flag as the creation controller.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

public final class AnnotationEditingModeController extends BaseModeController implements AnnotationEditingController {

    private final AnnotationHandler annotationManager;
    private final PSPDFFragment fragment;
    private Annotation selectedAnnotation;
    private AnnotationInspectorController inspectorController;
    private boolean pickerRefreshPending;

    public AnnotationEditingModeController(AnnotationHandler annotationManager, PSPDFFragment fragment) {
        super(fragment.getContext(), fragment);
        this.fragment = fragment;
        this.annotationManager = annotationManager;
    }

    /**
     * Null reports unbound even when nothing was selected. The unbound callback runs before the
     * field is cleared, so it can still read the old annotation through
     * getCurrentlySelectedAnnotation.
     */
    public final void selectAnnotation(Annotation annotation) {
        if (annotation == null) {
            annotationManager.onEditingControllerUnbound(this);
            selectedAnnotation = null;
            return;
        }
        if (selectedAnnotation == null) {
            selectedAnnotation = annotation;
            annotationManager.onEditingControllerBound(this);
        } else {
            // Selecting the same annotation again still counts as a change and is reported.
            selectedAnnotation = annotation;
            annotationManager.onEditingControllerChanged(this);
        }
    }

    @Override
    public final Annotation getCurrentlySelectedAnnotation() {
        return selectedAnnotation;
    }

    @Override
    public final PSPDFAnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    @Override
    public final void deleteCurrentlySelectedAnnotation() {
        if (selectedAnnotation != null) {
            Annotation annotation = selectedAnnotation;
            // Without an activity or a document, nothing is removed and nothing is reported.
            if (fragment.getActivity() != null) {
                PSPDFDocument document = fragment.getDocument();
                if (document != null) {
                    // The selection field keeps pointing at the removed annotation afterwards.
                    document.getAnnotationProvider().removeAnnotationFromPage(annotation);
                    AnnotationUtils.notifyFragmentAnnotationCompleted(fragment, annotationManager, annotation);
                }
            }
        }
    }

    @Override
    public final void saveCurrentlySelectedAnnotation() {
        if (selectedAnnotation != null) {
            if (fragment.getActivity() != null) {
                // prepareForSave runs before the completion notice, so listeners receive the
                // prepared annotation.
                selectedAnnotation.prepareForSave();
                AnnotationUtils.notifyFragmentAnnotationCompleted(fragment, annotationManager, selectedAnnotation);
            }
        }
    }

    @Override
    public final PSPDFFragment getFragment() {
        return fragment;
    }

    // Annotation inspector handling.
    @Override
    public final boolean shouldDisplayPicker() {
        // With a selection but no inspector, this answers false and marks a refresh that the next
        // bindAnnotationInspectorController turns into onEditingControllerChanged.
        if (selectedAnnotation != null) {
            if (inspectorController == null) {
                pickerRefreshPending = true;
                return false;
            } else {
                return inspectorController.hasAnnotationInspector();
            }
        }
        return false;
    }

    @Override
    public final void toggleAnnotationInspector() {
        if (inspectorController != null) {
            inspectorController.toggleAnnotationInspector(true);
        }
    }

    @Override
    public final void bindAnnotationInspectorController(AnnotationInspectorController controller) {
        if (this.inspectorController != null) {
            pickerRefreshPending = true;
        }
        this.inspectorController = controller;
        if (pickerRefreshPending) {
            pickerRefreshPending = false;
            annotationManager.onEditingControllerChanged(this);
        }
    }

    @Override
    public final void unbindAnnotationInspectorController() {
        inspectorController = null;
    }
}
