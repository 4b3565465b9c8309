/*
 * Extends DocumentEditingManager with one notify method for entering document editing mode, which
 * DocumentEditingEventDispatcher implements.
 */
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.DocumentEditingController;
import com.pspdfkit.ui.special_mode.manager.DocumentEditingManager;

public interface DocumentEditingEvents extends DocumentEditingManager {
  void notifyDocumentEditingModeEntered(DocumentEditingController controller);
}
