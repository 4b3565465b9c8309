/*
 * A sticky Event holding one PendingShare. Its static block registers PendingShareHandledEvent as
 * the event that ends the stickiness, so the share stays available until that event is posted.
 */
package com.renrivik.events;

import com.renrivik.model.PendingShare;

/**
 * Sticky until the target chat's input takes the share and posts PendingShareHandledEvent.
 */
public class PendingShareRequestedEvent extends StickyEvent {

    static {
        // Runs once when the class is initialized, which happens before any instance can be
        // created or posted, so the unstick link is always in place.
        registerUnstickEvent(PendingShareRequestedEvent.class, PendingShareHandledEvent.class);
    }

    private final PendingShare pendingShare;

    public PendingShareRequestedEvent(PendingShare pendingShare) {
        this.pendingShare = pendingShare;
    }

    public PendingShare getPendingShare() {
        return pendingShare;
    }

    @Override
    public String toString() {
        return "PendingShareRequestedEvent{pendingShare=" + pendingShare + '}';
    }
}
