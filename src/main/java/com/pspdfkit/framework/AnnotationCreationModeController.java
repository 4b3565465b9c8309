/*
 * Tracks which annotation-mode handlers are selected while creating annotations, and holds the
 * color, fill color and thickness values the creation UI reads and sets. Handlers are grouped by
 * their annotation mode. Selecting a handler of the current group only appends it. A handler of a
 * different group replaces the whole selection and reloads the style values from the shared
 * AnnotationStyle. Style setters notify the AnnotationHandler unless a selection reload is
 * running, and selection changes report bound, changed and unbound events to that handler. An
 * inspector controller may be bound later; a picker query made before then is remembered and
 * turned into a change report on binding.
 */
package com.pspdfkit.framework;

import android.content.Context;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationCreationModeController extends BaseModeController implements AnnotationCreationController {

    /**
     * Handlers of the active group; all were added under the mode held in currentGroup, and an
     * empty list means no group is active.
     */
    public final List<AnnotationModeHandler> selectedAnnotations;

    protected final AnnotationHandler annotationManager;

    private final AnnotationStyle style;
    private final AnnotationEditingConfiguration editingConfiguration;
    private final AnnotationPreferences prefs;
    private final PSPDFFragment fragment;
    /**
     * Holds the values returned by the color, fill color and thickness getters; they start at 0, 0
     * and 10.
     */
    private final CreationState state = new CreationState();

    private AnnotationGroupKey currentGroup;
    /**
     * True only while onAnnotationSelected reloads style values, so the setters skip their
     * per-value onCreationModeChanged notification.
     */
    private boolean updatingStyle;
    private AnnotationInspectorController inspectorController;
    /**
     * Set when the picker was asked about while a selection existed but no inspector was bound, so
     * the next binding reports a change.
     */
    private boolean pickerRefreshPending;

    public AnnotationCreationModeController(AnnotationHandler annotationManager, PSPDFFragment fragment, AnnotationStyle annotationStyle) {
        super(fragment.getContext(), fragment);
        this.annotationManager = annotationManager;
        this.fragment = fragment;
        this.style = annotationStyle;
        this.editingConfiguration = annotationStyle.configuration;
        this.selectedAnnotations = new ArrayList<AnnotationModeHandler>(5);
        this.prefs = AnnotationPreferences.get(context);
    }

    /**
     * Three cases: an empty selection starts a group and reports onCreationControllerBound; a
     * handler of the same mode is appended with no reload and no notification; a different mode
     * clears the list, starts a new group and reports onCreationControllerChanged. Example:
     * selecting A, then B of the same mode, then C of another mode leaves only C selected.
     */
    public final void onAnnotationSelected(AnnotationModeHandler annotation) {
        boolean isNewGroup = false;
        if (selectedAnnotations.size() == 0) {
            currentGroup = annotation.getAnnotationMode();
            selectedAnnotations.add(annotation);
            isNewGroup = false;
        } else if (annotation.getAnnotationMode().equals(currentGroup)) {
            selectedAnnotations.add(annotation);
            return;
        } else {
            selectedAnnotations.clear();
            currentGroup = annotation.getAnnotationMode();
            selectedAnnotations.add(annotation);
            isNewGroup = true;
        }

        // Keeps the setters below silent, so the reload ends in a single bound or changed event
        // instead of one per changed value.
        updatingStyle = true;

        // Remember the last used annotation types and set current values.
        AnnotationType annotationType = annotation.getAnnotationType();
        // Saved as the enum ordinal, so the stored number depends on the declaration order of
        // AnnotationType.
        prefs.preferences.edit().putInt("edt_last_annot", annotationType.ordinal()).apply();
        // Text-markup types are also remembered under a second key of their own.
        if (AnnotationUtils.isTextMarkupType(annotationType)) {
            prefs.preferences.edit().putInt("edt_last_markup_annot", annotationType.ordinal()).apply();
        }

        int color = style.getColor(annotationType);
        setColor(color);
        // Free-text annotations put their text size into the thickness slot; either float is
        // truncated, so 12.9 becomes 12.
        int thickness = (int) (annotationType == AnnotationType.FREETEXT ? style.getTextSize(annotationType) : style.getThickness(annotationType));
        setThickness(thickness);

        // Trigger update.
        if (isNewGroup) {
            annotationManager.onCreationControllerChanged(this);
        } else {
            annotationManager.onCreationControllerBound(this);
        }

        updatingStyle = false;
    }

    /**
     * Removing a handler that is not in the list changes nothing. Only when the list becomes empty
     * is the group cleared and onCreationControllerUnbound reported.
     */
    public final void deselectAnnotation(AnnotationModeHandler annotation) {
        selectedAnnotations.remove(annotation);
        if (selectedAnnotations.size() == 0) {
            currentGroup = null;
            annotationManager.onCreationControllerUnbound(this);
        }
    }

    public final void onAnnotationDeselected(AnnotationModeHandler annotation) {
        deselectAnnotation(annotation);
    }

    /**
     * Styling comes from the shared AnnotationStyle, not from the values held in state.
     */
    public final void updateAnnotation(Annotation annotation) {
        // Apply current values.
        style.applyTo(annotation);
    }

    @Override
    public final AnnotationType getCurrentlyEditedAnnotationType() {
        // Returns null with no selection; otherwise the type of the first selected handler.
        if (selectedAnnotations.size() == 0) {
            return null;
        }
        return selectedAnnotations.get(0).getAnnotationType();
    }

    @Override
    public final PSPDFAnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    public final AnnotationHandler annotationManager() {
        return annotationManager;
    }

    @Override
    public final void changeAnnotationCreationMode(AnnotationType annotationType) {
        // The host is the fragment that the constructor passed to the base class.
        modeHost.enterAnnotationCreationMode(annotationType);
    }

    @Override
    public final AnnotationEditingConfiguration getAnnotationEditingConfiguration() {
        return editingConfiguration;
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public final int getColor() {
        return state.color;
    }

    @Override
    public final void setColor(int color) {
        // An equal value is a no-op, so setting the same color twice sends no notification; the
        // fill color and thickness setters follow the same rule.
        if (state.color != color) {
            state.color = color;
            if (!updatingStyle) {
                annotationManager.onCreationModeChanged(this);
            }
        }
    }

    @Override
    public final int getFillColor() {
        return state.fillColor;
    }

    @Override
    public final void setFillColor(int fillColor) {
        if (state.fillColor != fillColor) {
            state.fillColor = fillColor;
            if (!updatingStyle) {
                annotationManager.onCreationModeChanged(this);
            }
        }
    }

    @Override
    public final int getThickness() {
        return state.thickness;
    }

    @Override
    public final void setThickness(int thickness) {
        if (state.thickness != thickness) {
            state.thickness = thickness;
            if (!updatingStyle) {
                annotationManager.onCreationModeChanged(this);
            }
        }
    }

    // Annotation inspector handling.
    @Override
    public final boolean shouldDisplayPicker() {
        // With no inspector bound this answers false and marks a pending refresh, which the next
        // bindAnnotationInspectorController turns into onCreationControllerChanged so the picker
        // can be queried again.
        if (getCurrentlyEditedAnnotationType() != null) {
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
    public final void bindAnnotationInspectorController(AnnotationInspectorController inspectorController) {
        // Replacing an inspector that is already bound also forces a change report, so listeners
        // see the new inspector.
        if (this.inspectorController != null) {
            pickerRefreshPending = true;
        }
        this.inspectorController = inspectorController;
        if (pickerRefreshPending) {
            pickerRefreshPending = false;
            annotationManager.onCreationControllerChanged(this);
        }
    }

    @Override
    public final void unbindAnnotationInspectorController() {
        inspectorController = null;
    }

    @Override
    public final PSPDFFragment getFragment() {
        return fragment;
    }

    /**
     * Mutable style values read and written through the controller's getters and setters.
     */
    final class CreationState {

        int color;
        int fillColor;
        int thickness;

        CreationState() {
            color = 0;
            fillColor = 0;
            thickness = 10;
        }
    }
}
