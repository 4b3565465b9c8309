/*
 * An Event with no fields; PendingShareRequestedEvent registers it as the event that unsticks it.
 */
package com.renrivik.events;

public class PendingShareHandledEvent extends Event {
}
