package com.renrivik.events;

import com.renrivik.model.RenriVikSession;

/**
 * Sticky, so parts started after sign-in (analytics) still get the session and its connection id.
 */
public class RenriVikSessionCreatedEvent extends StickyEvent {

    private final RenriVikSession session;
    private final String connectionId;

    public RenriVikSessionCreatedEvent(RenriVikSession session, String connectionId) {
        this.session = session;
        this.connectionId = connectionId;
    }

    public RenriVikSession getSession() {
        return session;
    }

    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public String toString() {
        return "RenriVikSessionCreatedEvent{session=" + session + ", connectionId='" + connectionId + "'}";
    }
}
