package com.renrivik.events;

/**
 * Sticky until the next room load starts, so events deferred until the rooms are loaded post at once.
 */
public class RoomsFullyLoadedEvent extends StickyEvent {

    static {
        registerUnstickEvent(RoomsFullyLoadedEvent.class, RoomsLoadingEvent.class);
    }
}
