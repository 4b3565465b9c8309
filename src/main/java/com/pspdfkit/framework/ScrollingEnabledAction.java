/*
 * A view-state action that turns scrolling of the document view on or off.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.ui.PSPDFPasswordView;

public final class ScrollingEnabledAction implements PSPDFFragmentViewCoordinator.ViewStateAction {

    final PSPDFFragmentViewCoordinator coordinator;
    final boolean enabled;

    public ScrollingEnabledAction(PSPDFFragmentViewCoordinator coordinator, boolean enabled) {
        this.coordinator = coordinator;
        this.enabled = enabled;
    }

    @Override
    public void run(FrameLayout container, PSPDFPasswordView passwordView, View errorView, DocumentView documentView) {
        // Acts on the document view passed in, which runWhenReady takes from the current state, so
        // it must be non-null.
        documentView.setScrollingEnabled(this.enabled);
    }
}
