/*
 * Wraps the text of a presence's mobile element. The Provider stores the element's text as it is,
 * and toXML writes it back escaped, producing an empty element when the field is null.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The mobile element of a presence: its text names the mobile client the user is on, blank when
 * none.
 */
public class RenriVikPresenceExtension implements PacketExtension {
    public static final String ELEMENT_NAME = "mobile";
    public static final String NAMESPACE = "http://renrivik.com/protocol/presence";

    public String mobile;

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder("<mobile xmlns=\"" + NAMESPACE + "\">");
        // Null becomes an empty string, so the output never reads "null". escape stops characters
        // such as < in the text from breaking the XML.
        return xml.append(Packet.escape(mobile == null ? "" : mobile)).append("</mobile>").toString();
    }

    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            RenriVikPresenceExtension extension = new RenriVikPresenceExtension();
            // nextText reads the text and leaves the parser on the end tag. An empty element gives
            // an empty string, and surrounding whitespace is kept, not trimmed.
            extension.mobile = parser.nextText();
            return extension;
        }
    }
}
