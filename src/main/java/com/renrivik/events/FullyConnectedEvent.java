package com.renrivik.events;

/**
 * Sticky while the connection is up and the rooms are loaded; losing or restarting the connection
 * unsticks it, so a later sign-in waits for a new one.
 */
public class FullyConnectedEvent extends StickyEvent {

    static {
        registerUnstickEvent(FullyConnectedEvent.class, XMPPConnectingEvent.class);
        registerUnstickEvent(FullyConnectedEvent.class, XMPPConnectionLostEvent.class);
        registerUnstickEvent(FullyConnectedEvent.class, DisconnectedEvent.class);
    }
}
