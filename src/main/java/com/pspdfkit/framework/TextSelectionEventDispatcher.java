/*
 * Keeps one listener list for text selection mode and one for text selection changes, and passes
 * events out to them. The bound and unbound calls tell every mode listener that the mode was
 * entered or left. isSameSelection polls the change listeners and combines their boolean answers.
 * Each of these three methods calls MainThread.checkMainThread first, and register and unregister
 * only add to or remove from a list.
 */
package com.pspdfkit.framework;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager.OnTextSelectionChangeListener;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager.OnTextSelectionModeChangeListener;

public final class TextSelectionEventDispatcher implements TextSelectionHandler {

  private final ObservableList<OnTextSelectionModeChangeListener> textSelectionModeListeners = new ObservableList<>();

  /**
   * Read only by isSameSelection, whose result comes from these listeners' return values.
   */
  private final ObservableList<OnTextSelectionChangeListener> textSelectionListeners = new ObservableList<>();

  @Override
  public final void onTextSelectionBound(TextSelectionController controller) {
    MainThread.checkMainThread("Text selection listeners touched on non ui thread.");

    for (OnTextSelectionModeChangeListener listener : textSelectionModeListeners) {
      listener.onEnterTextSelectionMode(controller);
    }
  }

  @Override
  public final void onTextSelectionUnbound(TextSelectionController controller) {
    MainThread.checkMainThread("Text selection listeners touched on non ui thread.");

    for (OnTextSelectionModeChangeListener listener : textSelectionModeListeners) {
      listener.onExitTextSelectionMode(controller);
    }
  }

  /**
   * Returns true only when every listener returns true from onTextSelectionChange, so an empty
   * list yields true. Example: three listeners answering true, false and true give false.
   */
  @Override
  public final boolean isSameSelection(TextSelection first, TextSelection second) {
    MainThread.checkMainThread("Text selection listeners touched on non ui thread.");

    // Stops at the first listener that rejects the change.
    for (OnTextSelectionChangeListener listener : textSelectionListeners) {
      if (!listener.onTextSelectionChange(first, second)) {
        return false;
      }
    }

    // Reached only when no listener returned false, including when none is registered.
    return true;
  }

  @Override
  public final void registerTextSelectionModeChangeListener(OnTextSelectionModeChangeListener listener) {
    textSelectionModeListeners.add(listener);
  }

  @Override
  public final void unregisterTextSelectionModeChangeListener(OnTextSelectionModeChangeListener listener) {
    textSelectionModeListeners.remove(listener);
  }

  @Override
  public final void registerTextSelectionChangeListener(OnTextSelectionChangeListener listener) {
    textSelectionListeners.add(listener);
  }

  @Override
  public final void unregisterTextSelectionChangeListener(OnTextSelectionChangeListener listener) {
    textSelectionListeners.remove(listener);
  }
}
