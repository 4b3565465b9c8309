/*
 * Sticky event that carries the connection once it has been established. The static block runs
 * once, when the class is initialised. It registers the connecting, failed and lost event classes
 * against this class through registerUnstickEvent.
 */
package com.renrivik.events;

import com.renrivik.RenriVikConnection;

public class XMPPConnectionEstablishedEvent extends StickyEvent {

    static {
        registerUnstickEvent(XMPPConnectionEstablishedEvent.class, XMPPConnectingEvent.class);
        registerUnstickEvent(XMPPConnectionEstablishedEvent.class, XMPPConnectionFailedEvent.class);
        registerUnstickEvent(XMPPConnectionEstablishedEvent.class, XMPPConnectionLostEvent.class);
    }

    /**
     * Stored exactly as passed in. A null value is accepted, and toString then prints
     * connection=null.
     */
    private final RenriVikConnection connection;

    public XMPPConnectionEstablishedEvent(RenriVikConnection conn) {
        this.connection = conn;
    }

    public RenriVikConnection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("XMPPConnectionEstablishedEvent{");
        sb.append("connection=").append(connection);
        sb.append('}');
        return sb.toString();
    }
}
