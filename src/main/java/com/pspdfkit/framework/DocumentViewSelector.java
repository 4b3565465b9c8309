/*
 * An Rx function that ignores its input and returns the coordinator's current document view; state
 * must be non-null when called.
 */
package com.pspdfkit.framework;

import rx.functions.Func1;

public final class DocumentViewSelector implements Func1 {

    final PSPDFFragmentViewCoordinator coordinator;

    public DocumentViewSelector(PSPDFFragmentViewCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public final Object call(Object o) {
        return this.coordinator.state.documentView;
    }
}
