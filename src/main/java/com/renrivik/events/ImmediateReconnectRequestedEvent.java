/*
 * An Event subtype with no fields, so its type is all it carries.
 */
package com.renrivik.events;

public class ImmediateReconnectRequestedEvent extends Event {
}
