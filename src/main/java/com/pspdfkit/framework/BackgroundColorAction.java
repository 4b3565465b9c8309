/*
 * A view-state action that sets a fixed background colour on the coordinator's container.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.ui.PSPDFPasswordView;

public final class BackgroundColorAction implements PSPDFFragmentViewCoordinator.ViewStateAction {

    final PSPDFFragmentViewCoordinator coordinator;
    final int color;

    public BackgroundColorAction(PSPDFFragmentViewCoordinator coordinator, int color) {
        this.coordinator = coordinator;
        this.color = color;
    }

    @Override
    public void run(FrameLayout container, PSPDFPasswordView passwordView, View errorView, DocumentView documentView) {
        // Takes the container from the coordinator's state at run time, not from the argument, and
        // does nothing when that state is null.
        if (this.coordinator.state != null) {
            this.coordinator.state.container.setBackgroundColor(this.color);
        }
    }
}
