/*
 * Keeps two listener lists for document editing, one for mode changes and one for page selection
 * changes, and sends each notification to every listener in the matching list. Registering and
 * unregistering only add to or remove from a list. Both notify methods call
 * MainThread.checkMainThread first and then loop over their list, passing the controller through
 * unchanged.
 */
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.DocumentEditingController;
import com.pspdfkit.ui.special_mode.manager.DocumentEditingManager;

public final class DocumentEditingEventDispatcher implements DocumentEditingEvents {

  /**
   * Public, unlike the other list, so code holding this dispatcher can reach the list directly
   * without the register methods. Within this class, only notifyDocumentEditingModeEntered
   * iterates it.
   */
  public final ObservableList<DocumentEditingManager.OnDocumentEditingModeChangeListener> documentEditingModeListeners = new ObservableList<>();

  private final ObservableList<DocumentEditingManager.OnDocumentEditingPageSelectionChangeListener> pageSelectionListeners = new ObservableList<>();

  @Override
  public final void registerDocumentEditingModeChangeListener(DocumentEditingManager.OnDocumentEditingModeChangeListener listener) {
    documentEditingModeListeners.add(listener);
  }

  @Override
  public final void unregisterDocumentEditingModeChangeListener(DocumentEditingManager.OnDocumentEditingModeChangeListener listener) {
    documentEditingModeListeners.remove(listener);
  }

  @Override
  public final void registerDocumentEditingPageSelectionChangeListener(DocumentEditingManager.OnDocumentEditingPageSelectionChangeListener listener) {
    pageSelectionListeners.add(listener);
  }

  @Override
  public final void unregisterDocumentEditingPageSelectionChangeListener(DocumentEditingManager.OnDocumentEditingPageSelectionChangeListener listener) {
    pageSelectionListeners.remove(listener);
  }

  @Override
  public final void notifyDocumentEditingModeEntered(DocumentEditingController documentEditingController) {
    // The check runs even when the list is empty, so a call from the wrong thread is caught
    // whether or not anyone is listening.
    MainThread.checkMainThread("Document Editing listeners touched on non ui thread.");

    for (DocumentEditingManager.OnDocumentEditingModeChangeListener listener : documentEditingModeListeners) {
      listener.onEnterDocumentEditingMode(documentEditingController);
    }
  }

  /**
   * Iterates only pageSelectionListeners, so a listener registered just for mode changes is not
   * called here.
   */
  public final void notifyDocumentEditingPageSelectionChanged(DocumentEditingController documentEditingController) {
    MainThread.checkMainThread("Document Editing listeners touched on non ui thread.");

    for (DocumentEditingManager.OnDocumentEditingPageSelectionChangeListener observable : pageSelectionListeners) {
      observable.onDocumentEditingPageSelectionChanged(documentEditingController);
    }
  }

}
