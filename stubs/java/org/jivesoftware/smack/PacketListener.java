// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

/** Called, on the connection's listener thread, with each packet its filter accepts. */
public interface PacketListener {
    void processPacket(Packet packet);
}
