// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.util;

import java.io.Reader;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Turns XML into stanzas. Each parse method starts on the element's start tag and ends on its end
 * tag; children are read by depth, so a provider that stops early inside its element does not
 * derail the stanza.
 */
public class PacketParserUtils {
    private PacketParserUtils() {
    }

    /** A namespace-aware pull parser over the reader. */
    public static XmlPullParser newParser(Reader reader) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(reader);
        return parser;
    }

    public static Message parseMessage(XmlPullParser parser) throws Exception {
        Message message = new Message();
        message.setPacketID(attr(parser, "id"));
        message.setTo(attr(parser, "to"));
        message.setFrom(attr(parser, "from"));
        message.setType(Message.Type.fromString(attr(parser, "type")));
        message.setMessageID(attr(parser, "mid"));
        message.setTimestampWithMicroseconds(attr(parser, "ts"));
        message.setFromJid(attr(parser, "from_jid"));
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String name = parser.getName();
            if ("body".equals(name) && message.getBody() == null) {
                message.setBody(parser.nextText());
            } else if ("subject".equals(name) && message.getSubject() == null) {
                message.setSubject(parser.nextText());
            } else if ("error".equals(name)) {
                message.setError(parseError(parser));
            } else if (!"body".equals(name) && !"subject".equals(name) && !"thread".equals(name)) {
                message.addExtension(parsePacketExtension(name, parser.getNamespace(), parser));
            }
        }
        return message;
    }

    public static Presence parsePresence(XmlPullParser parser) throws Exception {
        String type = attr(parser, "type");
        // A type that is not a Presence.Type value throws here. Smack instead logs the value and
        // leaves the presence available, and it treats an empty type the same way.
        Presence presence = new Presence(type == null ? Presence.Type.available : Presence.Type.valueOf(type));
        presence.setPacketID(attr(parser, "id"));
        presence.setTo(attr(parser, "to"));
        presence.setFrom(attr(parser, "from"));
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String name = parser.getName();
            if ("status".equals(name)) {
                presence.setStatus(parser.nextText());
            } else if ("show".equals(name)) {
                // A show value that is not a Presence.Mode throws here, while Smack logs it and
                // leaves the mode unset.
                presence.setMode(Presence.Mode.valueOf(parser.nextText().trim()));
            } else if ("error".equals(name)) {
                presence.setError(parseError(parser));
            } else if (!"priority".equals(name)) {
                presence.addExtension(parsePacketExtension(name, parser.getNamespace(), parser));
            }
        }
        return presence;
    }

    /**
     * The child goes to the registered IQ provider; the roster query is read here. An IQ without a
     * known child comes back as a plain IQ.
     */
    public static IQ parseIQ(XmlPullParser parser) throws Exception {
        IQ iq = null;
        XMPPError error = null;
        String id = attr(parser, "id");
        String to = attr(parser, "to");
        String from = attr(parser, "from");
        IQ.Type type = IQ.Type.fromString(attr(parser, "type"));
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String name = parser.getName();
            String namespace = parser.getNamespace();
            IQProvider provider = ProviderManager.getInstance().getIQProvider(name, namespace);
            if ("error".equals(name)) {
                error = parseError(parser);
            } else if ("query".equals(name) && RosterPacket.NAMESPACE.equals(namespace)) {
                iq = parseRoster(parser, String.valueOf(type));
            } else if (provider != null && iq == null) {
                iq = provider.parseIQ(parser);
            }
        }
        if (iq == null) {
            iq = new IQ() {
                @Override
                public String getChildElementXML() {
                    return null;
                }
            };
        }
        iq.setPacketID(id);
        iq.setTo(to);
        iq.setFrom(from);
        iq.setType(type);
        iq.setError(error);
        return iq;
    }

    private static RosterPacket parseRoster(XmlPullParser parser, String iqType) throws Exception {
        RosterPacket roster = new RosterPacket();
        roster.setVersion(attr(parser, "ver"));
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if ("item".equals(parser.getName())) {
                RosterPacket.Item item = new RosterPacket.Item();
                item.setUser(attr(parser, "jid"));
                item.setName(attr(parser, "name"));
                item.setSubscription(attr(parser, "subscription"));
                item.setDisplayName(attr(parser, "display_name"));
                item.setEmail(attr(parser, "email"));
                item.setMentionName(attr(parser, "mention_name"));
                item.setPhotoUrl(attr(parser, "photo_url"));
                item.setVersion(attr(parser, "version"));
                item.setIqType(iqType);
                roster.getRosterItems().add(item);
            }
        }
        return roster;
    }

    /**
     * The extension through its registered provider; without one, a DefaultPacketExtension holding
     * the text of its leaf children.
     */
    public static PacketExtension parsePacketExtension(String elementName, String namespace, XmlPullParser parser)
            throws Exception {
        PacketExtensionProvider provider = ProviderManager.getInstance().getExtensionProvider(elementName, namespace);
        if (provider != null) {
            return provider.parseExtension(parser);
        }
        DefaultPacketExtension extension = new DefaultPacketExtension(elementName, namespace);
        int depth = parser.getDepth();
        String child = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                child = parser.getName();
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT && child != null) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getDepth() == depth) {
                    return extension;
                }
                if (parser.getName().equals(child)) {
                    extension.setValue(child, text.toString());
                }
                child = null;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                return extension;
            }
        }
    }

    public static SASLMechanism.Success parseSuccess(XmlPullParser parser) throws Exception {
        SASLMechanism.Success success = new SASLMechanism.Success(attr(parser, "jid"), attr(parser, "oauth2_token"),
                attr(parser, "web_host"), attr(parser, "api_host"), attr(parser, "chat_host"), attr(parser, "muc_host"));
        skip(parser);
        return success;
    }

    public static SASLMechanism.Failure parseFailure(XmlPullParser parser) throws Exception {
        String[] conditionAndText = parseCondition(parser);
        return new SASLMechanism.Failure(conditionAndText[0]);
    }

    public static StreamError parseStreamError(XmlPullParser parser) throws Exception {
        String[] conditionAndText = parseCondition(parser);
        return new StreamError(conditionAndText[0], conditionAndText[1]);
    }

    /**
     * This stub keeps only the condition and the text. Smack's error parsing also reads the
     * error's type and code attributes and any application-specific child element.
     */
    private static XMPPError parseError(XmlPullParser parser) throws Exception {
        String[] conditionAndText = parseCondition(parser);
        return new XMPPError(conditionAndText[0], conditionAndText[1]);
    }

    /** The first child element's name, and the text of a text child. */
    private static String[] parseCondition(XmlPullParser parser) throws Exception {
        String[] result = new String[2];
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if ("text".equals(parser.getName())) {
                result[1] = parser.nextText();
            } else if (result[0] == null) {
                result[0] = parser.getName();
            }
        }
        return result;
    }

    /** Moves to the end tag of the element the parser is on. */
    public static void skip(XmlPullParser parser) throws Exception {
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            skip(parser);
        }
    }

    /**
     * Moves to the next child start tag of the element at the depth; false once that element (or
     * the document) ends.
     */
    public static boolean nextChild(XmlPullParser parser, int depth) throws Exception {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                return true;
            }
            if ((event == XmlPullParser.END_TAG && parser.getDepth() == depth) || event == XmlPullParser.END_DOCUMENT) {
                return false;
            }
        }
    }

    private static String attr(XmlPullParser parser, String name) {
        return parser.getAttributeValue("", name);
    }
}
