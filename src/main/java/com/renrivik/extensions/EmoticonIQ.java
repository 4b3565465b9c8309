/*
 * IQ for emoticon lists in the emoticons namespace. getChildElementXML writes an optional ver
 * attribute and one item per emoticon with its path, shortcut, width and height. The Provider
 * walks a reply: it takes ver from the query tag, reads an optional path_prefix, and builds one
 * Emoticon per item element. The public fields serve both directions and are read and written
 * directly.
 */
package com.renrivik.extensions;

import com.renrivik.model.Emoticon;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class EmoticonIQ extends IQ {
    public static final String NAMESPACE = "http://renrivik.com/protocol/emoticons";
    public static final String ELEMENT_NAME = "query";

    public String pathPrefix = null;
    public ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
    public String ver = null;

    @Override
    public String getChildElementXML() {
        final StringBuilder xmlBuilder = new StringBuilder("<query xmlns=\"");
        xmlBuilder.append(NAMESPACE);
        xmlBuilder.append("\"");
        // A blank or null ver leaves the attribute out entirely.
        if (StringUtils.isNotBlank(ver)) {
            xmlBuilder.append(" ver=\"");
            xmlBuilder.append(ver);
            xmlBuilder.append("\">");
        } else
            xmlBuilder.append(">");
        for (Emoticon emoticon: emoticons) {
            xmlBuilder.append("<item>");
            // Path and shortcut are XML-escaped because they are free text; width and height are
            // numbers and go in unchanged.
            xmlBuilder.append("<path>").append(StringEscapeUtils.escapeXml(emoticon.path)).append("</path>");
            xmlBuilder.append("<shortcut>").append(StringEscapeUtils.escapeXml(emoticon.shortcut)).append("</shortcut>");
            xmlBuilder.append("<w>").append(emoticon.width).append("</w>");
            xmlBuilder.append("<h>").append(emoticon.height).append("</h>");
            xmlBuilder.append("</item>");
        }
        xmlBuilder.append("</query>");
        return xmlBuilder.toString();
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            boolean done = false;
            EmoticonIQ eiq = new EmoticonIQ();
            // Fields seen before the first item tag go into this builder and are dropped when the
            // item tag replaces it.
            Emoticon.Builder emoticon = Emoticon.newBuilder();

            // This reads ver only if the parser is still on the query start tag when parseIQ is
            // called; otherwise ver stays null.
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(ELEMENT_NAME))
                eiq.ver = parser.getAttributeValue(null, "ver");

            while (!done) {
                int eventType = parser.next();

                // This check runs on the current event before the tag switch. nextText moves the
                // parser to the path_prefix end tag, so the switch below then matches nothing.
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("path_prefix"))
                    eiq.pathPrefix = parser.nextText();

                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("item"))
                        emoticon = Emoticon.newBuilder();
                    else if (parser.getName().equals("path"))
                        emoticon.path(parser.nextText());
                    else if (parser.getName().equals("shortcut"))
                        emoticon.shortcut(parser.nextText());
                    else if (parser.getName().equals("w"))
                        emoticon.width(Integer.parseInt(parser.nextText()));
                    else if (parser.getName().equals("h"))
                        emoticon.height(Integer.parseInt(parser.nextText()));
                }
                else if (eventType == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    // Each item end tag adds the builder's current state. The next item start
                    // creates a fresh builder, so entries stay separate.
                    eiq.emoticons.add(emoticon.build());
                }
                else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                    done = true;
                }
            }
            return eiq;
        }
    }

}
