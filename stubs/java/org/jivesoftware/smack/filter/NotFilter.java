// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Accepts packets the given filter rejects. */
public class NotFilter implements PacketFilter {
    private final PacketFilter filter;

    public NotFilter(PacketFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean accept(Packet packet) {
        return !filter.accept(packet);
    }
}
