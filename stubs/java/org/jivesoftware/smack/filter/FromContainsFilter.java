// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.filter;

import java.util.Locale;

import org.jivesoftware.smack.packet.Packet;

/** Accepts packets whose sender contains the text, ignoring case. */
public class FromContainsFilter implements PacketFilter {
    private final String from;

    public FromContainsFilter(String from) {
        if (from == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        this.from = from.toLowerCase(Locale.US);
    }

    @Override
    public boolean accept(Packet packet) {
        return packet.getFrom() != null && packet.getFrom().toLowerCase(Locale.US).contains(from);
    }
}
