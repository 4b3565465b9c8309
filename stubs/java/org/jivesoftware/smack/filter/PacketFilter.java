// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Decides whether a collector or listener gets a packet. */
public interface PacketFilter {
    boolean accept(Packet packet);
}
