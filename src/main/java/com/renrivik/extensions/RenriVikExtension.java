/*
 * Holds RenriVik's custom data for a stanza as a bag of values. Plain child elements become
 * name/text pairs kept in insertion order, while file, metadata, card, guest_url and echo children
 * go to their own fields. The Provider builds an instance by walking the children: file children
 * go to FileExtension.Provider, metadata children go to Smack's generic extension parser, and
 * every other child goes through put, which separates the special names from the plain values. The
 * element name and namespace come from the constructor, so one class serves several wrappers, and
 * toXML writes the parts back in a fixed order.
 */
package com.renrivik.extensions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * RenriVik's data on a stanza or room item: leaf children are values (id, name, topic, notify,
 * color, type...), while file, card (JSON text), metadata, guest_url and echo children are kept
 * apart. A type value of "system" marks a system announcement.
 */
public class RenriVikExtension implements PacketExtension {
    public static final String ELEMENT_NAME = "x";
    public static final String NAMESPACE = "http://renrivik.com";
    public static final String MUC_NAMESPACE = "http://renrivik.com/protocol/muc#room";

    private final String elementName;
    private final String namespace;
    /**
     * LinkedHashMap keeps values in the order they were parsed or put, so toXML writes them back
     * in that order. A repeated child name keeps its first position but takes its last text.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final List<DefaultPacketExtension> metadata = new ArrayList<DefaultPacketExtension>();
    /**
     * Only the last file child is kept when a stanza carries several.
     */
    private FileExtension file;
    private String card;

    /** The guest access url; empty when guest access was turned off, null when not mentioned. */
    public String guest_url;
    /** Asks the server to echo the message back to its sender. */
    public boolean echo;

    public RenriVikExtension(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    /**
     * Uses the default x element in the main namespace.
     */
    public static RenriVikExtension newExtension() {
        return new RenriVikExtension(ELEMENT_NAME, NAMESPACE);
    }

    public String getValue(String name) {
        return values.get(name);
    }

    public FileExtension getFile() {
        return file;
    }

    public String getCard() {
        return card;
    }

    public boolean isSystemAnnouncement() {
        // Compares against the raw type text, which is not trimmed, so any extra case or
        // whitespace makes this false.
        return "system".equals(values.get("type"));
    }

    /**
     * Returns the list itself, so anything a caller adds to it is also written by toXML.
     */
    public List<DefaultPacketExtension> getMetadata() {
        return metadata;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toXML() {
        // The output order is fixed (values, file, card, metadata, guest_url, then echo), whatever
        // order the children were parsed in.
        StringBuilder xml = new StringBuilder("<").append(elementName);
        Packet.attribute(xml, "xmlns", namespace);
        xml.append('>');
        for (Map.Entry<String, String> value : values.entrySet()) {
            Packet.element(xml, value.getKey(), value.getValue());
        }
        if (file != null) {
            xml.append(file.toXML());
        }
        Packet.element(xml, "card", card);
        for (DefaultPacketExtension meta : metadata) {
            xml.append(meta.toXML());
        }
        Packet.element(xml, "guest_url", guest_url);
        // echo is a flag, so it is written as an empty element and parsed back from the element's
        // presence alone.
        if (echo) {
            xml.append("<echo/>");
        }
        return xml.append("</").append(elementName).append('>').toString();
    }

    public static class Provider implements PacketExtensionProvider {
        /**
         * Shared by all Providers. FileExtension.Provider holds no fields, so a single instance
         * can serve every parse.
         */
        private static final FileExtension.Provider FILE_PROVIDER = new FileExtension.Provider();

        private final String elementName;
        private final String namespace;

        public Provider(String elementName, String namespace) {
            this.elementName = elementName;
            this.namespace = namespace;
        }

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // Each parse uses the element name and namespace this Provider was created with, so
            // toXML writes back the same wrapper.
            RenriVikExtension extension = new RenriVikExtension(elementName, namespace);
            int depth = parser.getDepth();
            while (PacketParserUtils.nextChild(parser, depth)) {
                String name = parser.getName();
                if (FileExtension.ELEMENT_NAME.equals(name)) {
                    extension.file = (FileExtension) FILE_PROVIDER.parseExtension(parser);
                } else if ("metadata".equals(name)) {
                    extension.metadata.add((DefaultPacketExtension) PacketParserUtils.parsePacketExtension(
                            name, parser.getNamespace(), parser));
                } else {
                    // Any other child, whether nested or not, is flattened to its joined text by
                    // text(). For example, <topic>Hi <b>all</b></topic> stores "Hi all" under
                    // topic.
                    extension.put(name, text(parser));
                }
            }
            return extension;
        }
    }

    /**
     * Routes a parsed child by name. card and guest_url go to their fields, echo only sets the
     * flag and drops its text, and everything else becomes a value.
     */
    private void put(String name, String text) {
        if ("card".equals(name)) {
            card = text;
        } else if ("guest_url".equals(name)) {
            guest_url = text;
        } else if ("echo".equals(name)) {
            echo = true;
        } else {
            // A repeated name replaces the earlier text for that name.
            values.put(name, text);
        }
    }

    /** All text inside the element the parser is on, which it leaves on the element's end tag. */
    private static String text(XmlPullParser parser) throws Exception {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        // Stops only at an end tag back at the starting depth, so the end tags of nested elements
        // do not end the loop. Text at every level is appended.
        for (int event = parser.next(); event != XmlPullParser.END_TAG || parser.getDepth() != depth; event = parser.next()) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // An empty element gives "", never null, so a present but empty guest_url stays distinct
        // from an absent one.
        return text.toString();
    }
}
