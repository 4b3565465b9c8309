// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Accepts packets that either filter accepts. */
public class OrFilter implements PacketFilter {
    private final PacketFilter first;
    private final PacketFilter second;

    public OrFilter(PacketFilter first, PacketFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept(Packet packet) {
        return first.accept(packet) || second.accept(packet);
    }
}
