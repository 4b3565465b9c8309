/*
 * An Event with no fields; RoomsFullyLoadedEvent registers it as the event that unsticks it.
 */
package com.renrivik.events;

public class RoomsLoadingEvent extends Event {
}
