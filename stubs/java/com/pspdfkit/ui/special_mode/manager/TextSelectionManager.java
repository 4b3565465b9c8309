package com.pspdfkit.ui.special_mode.manager;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface TextSelectionManager {
    interface OnTextSelectionModeChangeListener {
        void onEnterTextSelectionMode(TextSelectionController controller);

        void onExitTextSelectionMode(TextSelectionController controller);
    }

    interface OnTextSelectionChangeListener {
        /** Returns false to veto the change. */
        boolean onTextSelectionChange(TextSelection newSelection, TextSelection currentSelection);
    }

    void registerTextSelectionModeChangeListener(OnTextSelectionModeChangeListener listener);

    void unregisterTextSelectionModeChangeListener(OnTextSelectionModeChangeListener listener);

    void registerTextSelectionChangeListener(OnTextSelectionChangeListener listener);

    void unregisterTextSelectionChangeListener(OnTextSelectionChangeListener listener);
}
