package com.pspdfkit.ui.special_mode.manager;

import com.pspdfkit.ui.special_mode.controller.DocumentEditingController;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface DocumentEditingManager {
    interface OnDocumentEditingModeChangeListener {
        void onEnterDocumentEditingMode(DocumentEditingController controller);
    }

    interface OnDocumentEditingPageSelectionChangeListener {
        void onDocumentEditingPageSelectionChanged(DocumentEditingController controller);
    }

    void registerDocumentEditingModeChangeListener(OnDocumentEditingModeChangeListener listener);

    void unregisterDocumentEditingModeChangeListener(OnDocumentEditingModeChangeListener listener);

    void registerDocumentEditingPageSelectionChangeListener(OnDocumentEditingPageSelectionChangeListener listener);

    void unregisterDocumentEditingPageSelectionChangeListener(OnDocumentEditingPageSelectionChangeListener listener);
}
