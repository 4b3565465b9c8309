// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.packet;

/** A child element of a stanza, kept under its element name and namespace. */
public interface PacketExtension {
    String getElementName();

    String getNamespace();

    String toXML();
}
