/*
 * Holds six listener lists, one per kind of annotation event, and passes each incoming annotation
 * event to the listeners of its list. Register and unregister methods only add to or remove from a
 * list. Each dispatch method first calls MainThread.checkMainThread with a fixed message. It then
 * calls every listener in the list in iteration order and passes its arguments through unchanged.
 * The creation-mode and editing-mode lists each serve three dispatch methods, and every other list
 * serves exactly one.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager.OnAnnotationCreationModeChangeListener;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager.OnAnnotationCreationModeSettingsChangeListener;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager.OnAnnotationDeselectedListener;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager.OnAnnotationEditingModeChangeListener;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager.OnAnnotationSelectedListener;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager.OnAnnotationUpdatedListener;

/**
 * Keeps track of the registered annotation listeners and dispatches annotation events to them
 * on the UI thread.
 */
public final class AnnotationEventDispatcher implements AnnotationHandler {

  /**
   * Iterated only by onAnnotationUpdated, which calls onAnnotationSelected on each entry.
   */
  private final ObservableList<OnAnnotationSelectedListener> selectedListeners = new ObservableList<>();
  /**
   * Iterated only by onAnnotationEdited, which calls onAnnotationDeselected on each entry.
   */
  private final ObservableList<OnAnnotationDeselectedListener> deselectedListeners = new ObservableList<>();
  /**
   * Iterated only by onAnnotationSelected, which calls onAnnotationUpdated on each entry.
   */
  private final ObservableList<OnAnnotationUpdatedListener> updatedListeners = new ObservableList<>();
  private final ObservableList<OnAnnotationCreationModeChangeListener> creationModeListeners = new ObservableList<>();
  /**
   * Served only by onCreationModeChanged and kept apart from creationModeListeners, so a listener
   * registered for mode changes alone does not hear settings changes.
   */
  private final ObservableList<OnAnnotationCreationModeSettingsChangeListener> creationModeSettingsListeners = new ObservableList<>();
  private final ObservableList<OnAnnotationEditingModeChangeListener> editingModeListeners = new ObservableList<>();

  /**
   * Like every register and unregister method here, this adds no check of its own, so how a null
   * or duplicate listener is handled is left to ObservableList.add and remove.
   */
  @Override
  public final void registerAnnotationSelectedListener(OnAnnotationSelectedListener listener) {
    selectedListeners.add(listener);
  }

  @Override
  public final void unregisterAnnotationSelectedListener(OnAnnotationSelectedListener listener) {
    selectedListeners.remove(listener);
  }

  @Override
  public final void registerAnnotationDeselectedListener(OnAnnotationDeselectedListener listener) {
    deselectedListeners.add(listener);
  }

  @Override
  public final void unregisterAnnotationDeselectedListener(OnAnnotationDeselectedListener listener) {
    deselectedListeners.remove(listener);
  }

  @Override
  public final void registerAnnotationUpdatedListener(OnAnnotationUpdatedListener listener) {
    updatedListeners.add(listener);
  }

  @Override
  public final void unregisterAnnotationUpdatedListener(OnAnnotationUpdatedListener listener) {
    updatedListeners.remove(listener);
  }

  @Override
  public final void registerAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener listener) {
    creationModeListeners.add(listener);
  }

  @Override
  public final void unregisterAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener listener) {
    creationModeListeners.remove(listener);
  }

  @Override
  public final void registerAnnotationCreationModeSettingsChangeListener(OnAnnotationCreationModeSettingsChangeListener listener) {
    creationModeSettingsListeners.add(listener);
  }

  @Override
  public final void unregisterAnnotationCreationModeSettingsChangeListener(OnAnnotationCreationModeSettingsChangeListener listener) {
    creationModeSettingsListeners.remove(listener);
  }

  @Override
  public final void registerAnnotationEditingModeChangeListener(OnAnnotationEditingModeChangeListener listener) {
    editingModeListeners.add(listener);
  }

  @Override
  public final void unregisterAnnotationEditingModeChangeListener(OnAnnotationEditingModeChangeListener listener) {
    editingModeListeners.remove(listener);
  }


  @Override
  public final void onAnnotationUpdated(Annotation annotation, boolean updated) {
    // The thread check runs before the loop, so it still happens when no listener is registered.
    MainThread.checkMainThread("Annotation listeners touched on non ui thread.");

    // The updated flag goes through unchanged as the second argument of onAnnotationSelected.
    for (OnAnnotationSelectedListener listener : selectedListeners) {
      listener.onAnnotationSelected(annotation, updated);
    }
  }

  @Override
  public final void onAnnotationEdited(Annotation annotation, boolean edited) {
    MainThread.checkMainThread("Annotation listeners touched on non ui thread.");

    // The edited flag is forwarded unchanged as the second argument of onAnnotationDeselected.
    for (OnAnnotationDeselectedListener listener : deselectedListeners) {
      listener.onAnnotationDeselected(annotation, edited);
    }
  }

  @Override
  public final void onAnnotationSelected(Annotation annotation) {
    MainThread.checkMainThread("Annotation listeners touched on non ui thread.");

    // Only the annotation is forwarded, because onAnnotationUpdated takes no flag.
    for (OnAnnotationUpdatedListener listener : updatedListeners) {
      listener.onAnnotationUpdated(annotation);
    }
  }

  @Override
  public final void onCreationControllerBound(AnnotationCreationController controller) {
    // Bound, changed and unbound all iterate creationModeListeners, so a listener registered
    // once receives each of these three calls.
    MainThread.checkMainThread("Annotation listeners touched on non ui thread.");

    for (OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
      listener.onEnterAnnotationCreationMode(controller);
    }
  }

  @Override
  public final void onCreationControllerChanged(AnnotationCreationController controller) {
    MainThread.checkMainThread("Annotation listeners touched on non ui thread.");

    for (OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
      listener.onChangeAnnotationCreationMode(controller);
    }
  }

  @Override
  public final void onCreationControllerUnbound(AnnotationCreationController controller) {
    MainThread.checkMainThread("Annotation listeners touched on non ui thread.");

    for (OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
      listener.onExitAnnotationCreationMode(controller);
    }
  }

  /**
   * Goes to creationModeSettingsListeners, not creationModeListeners, so the same controller
   * reaches a different set of listeners than the bound, changed and unbound calls do.
   */
  @Override
  public final void onCreationModeChanged(AnnotationCreationController controller) {
    MainThread.checkMainThread("Annotation listeners touched on non ui thread.");

    for (OnAnnotationCreationModeSettingsChangeListener listener : creationModeSettingsListeners) {
      listener.onAnnotationCreationModeSettingsChange(controller);
    }
  }

  @Override
  public final void onEditingControllerBound(AnnotationEditingController controller) {
    // Bound, changed and unbound all iterate editingModeListeners, so one registration covers
    // each of these calls.
    MainThread.checkMainThread("Annotation listeners touched on non ui thread.");

    for (OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
      listener.onEnterAnnotationEditingMode(controller);
    }
  }

  @Override
  public final void onEditingControllerUnbound(AnnotationEditingController controller) {
    MainThread.checkMainThread("Annotation listeners touched on non ui thread.");

    for (OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
      listener.onExitAnnotationEditingMode(controller);
    }
  }

  /**
   * The change call reuses editingModeListeners, so it reaches the same listeners that get the
   * enter and exit calls from the bound and unbound methods above.
   */
  @Override
  public final void onEditingControllerChanged(AnnotationEditingController controller) {
    MainThread.checkMainThread("Annotation listeners touched on non ui thread.");

    for (OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
      listener.onChangeAnnotationEditingMode(controller);
    }
  }

}
