/*
 * An XMPP ping. The request writes an empty ping element, and the Provider turns the returned
 * element into a Response with no body after skipping its content.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/** XMPP ping (XEP-0199); the server's answer carries the ping element back and parses as a Response. */
public class PingPacket extends IQ {
    public static final String ELEMENT_NAME = "ping";
    public static final String NAMESPACE = "urn:xmpp:ping";

    @Override
    public String getChildElementXML() {
        return "<ping xmlns=\"" + NAMESPACE + "\"/>";
    }

    public static class Response extends IQ {
        @Override
        public String getChildElementXML() {
            // A null child element means this IQ carries no child of its own; only its arrival
            // matters.
            return null;
        }
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            // Skips the whole element so the parser ends on its end tag, and nothing inside it is
            // read.
            PacketParserUtils.skip(parser);
            return new Response();
        }
    }
}
