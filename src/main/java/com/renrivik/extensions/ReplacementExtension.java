/*
 * Marks a message as a correction of an earlier one. It keeps the id of the message being replaced
 * and writes it as the id attribute of an empty replace element. The Provider reads that attribute
 * back into a new instance.
 */
package com.renrivik.extensions;

import com.renrivik.model.RenriVikMessage;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Last message correction (XEP-0308): the message replaces the one with this mid. An edit of an
 * edited message replaces its latest edit.
 */
public class ReplacementExtension implements PacketExtension {
    public static final String ELEMENT_NAME = "replace";
    public static final String NAMESPACE = "urn:xmpp:message-correct:0";

    private final String messageId;

    public ReplacementExtension(RenriVikMessage messageToEdit) {
        // Picks the id to replace: latestEditMid wins over messageId whenever it is set. For
        // example, a message with messageId m1 and latestEditMid m2 yields m2, and the same
        // message with no edit yields m1.
        this(messageToEdit.latestEditMid == null ? messageToEdit.messageId : messageToEdit.latestEditMid);
    }

    private ReplacementExtension(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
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
        StringBuilder xml = new StringBuilder("<replace");
        Packet.attribute(xml, "xmlns", NAMESPACE);
        Packet.attribute(xml, "id", messageId);
        return xml.append("/>").toString();
    }

    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // A missing id attribute gives a null message id. The attribute is read before skip
            // moves the parser past the start tag.
            ReplacementExtension extension = new ReplacementExtension(parser.getAttributeValue("", "id"));
            PacketParserUtils.skip(parser);
            return extension;
        }
    }
}
