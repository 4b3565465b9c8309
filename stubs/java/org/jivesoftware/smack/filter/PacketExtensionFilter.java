// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Accepts packets carrying an extension with the element name and namespace. */
public class PacketExtensionFilter implements PacketFilter {
    private final String elementName;
    private final String namespace;

    public PacketExtensionFilter(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    @Override
    public boolean accept(Packet packet) {
        return packet.getExtension(elementName, namespace) != null;
    }
}
