/*
 * Callbacks that a text selection controller uses to report binding and unbinding, plus a
 * comparison of two selections, added to the public text selection manager interface.
 */
package com.pspdfkit.framework;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

public interface TextSelectionHandler extends TextSelectionManager {

    void onTextSelectionBound(final TextSelectionController textSelectionController);

    boolean isSameSelection(final TextSelection firstSelection, final TextSelection secondSelection);

    void onTextSelectionUnbound(final TextSelectionController controller);
}
