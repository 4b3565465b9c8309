/*
 * An Event with no fields; FullyConnectedEvent registers it as one of its unstick events.
 */
package com.renrivik.events;

public class XMPPConnectingEvent extends Event {
}
