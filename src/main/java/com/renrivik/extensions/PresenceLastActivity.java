/*
 * Carries the idle time from a last-activity query inside a presence. toXML writes the seconds as
 * an attribute of an empty query element, and the Provider reads that attribute back into a new
 * instance.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/** Last activity (XEP-0012) carried in a presence: seconds the user has been idle. */
public class PresenceLastActivity implements PacketExtension {
    public static final String ELEMENT_NAME = "query";
    public static final String NAMESPACE = "jabber:iq:last";

    private final long idleTime;

    public PresenceLastActivity(long idleTime) {
        this.idleTime = idleTime;
    }

    /** Idle seconds. */
    public long getIdleTime() {
        return idleTime;
    }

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
        return "<query xmlns=\"" + NAMESPACE + "\" seconds=\"" + idleTime + "\"/>";
    }

    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // The attribute is read before skip, because skip moves the parser off the start tag,
            // the only place where attributes are available.
            String seconds = parser.getAttributeValue("", "seconds");
            PacketParserUtils.skip(parser);
            // A missing attribute gives 0 seconds. The value is trimmed, so " 120 " gives 120,
            // while non-numeric text throws NumberFormatException and fails the parse.
            return new PresenceLastActivity(seconds == null ? 0 : Long.parseLong(seconds.trim()));
        }
    }
}
