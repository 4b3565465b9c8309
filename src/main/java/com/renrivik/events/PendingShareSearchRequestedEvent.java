package com.renrivik.events;

import com.renrivik.model.PendingShare;

/**
 * Asks to pick the share's target chat through search.
 */
public class PendingShareSearchRequestedEvent extends Event {

    private final PendingShare pendingShare;

    public PendingShareSearchRequestedEvent(PendingShare pendingShare) {
        this.pendingShare = pendingShare;
    }

    public PendingShare getPendingShare() {
        return pendingShare;
    }
}
