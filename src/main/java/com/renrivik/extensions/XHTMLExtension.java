/*
 * Turns an XHTML-IM html packet extension into an XHTMLExtension holding the inner markup of each
 * body element as a string. Provider.parseExtension reads parser events until the closing html tag
 * or the end of the document. For every body start tag it hands the parser to getChildrenAsString,
 * which writes the nested elements, attributes and text back out as markup, escaping text and
 * attribute values through escapeXml. Both methods move the same parser forward, so the outer loop
 * resumes wherever the inner one stopped.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class XHTMLExtension extends org.jivesoftware.smackx.packet.XHTMLExtension {
    /**
     * The end tag with this name ends parsing; end tags with other names are ignored.
     */
    public static String ELEMENT_NAME = "html";
    public static String NAMESPACE = "http://jabber.org/protocol/xhtml-im";

    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            XHTMLExtension xhtmlExtension = new XHTMLExtension();

            boolean done = false;
            // Parsing stops at the closing tag of the extension. Each body read leaves the parser
            // on that body's end tag; text between elements is skipped.
            while (!done) {
                int eventType = parser.next();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only body elements are collected. Any other element or text outside a
                        // body is skipped.
                        if (parser.getName().equals("body")) {
                            xhtmlExtension.addBody(getChildrenAsString(parser));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals(ELEMENT_NAME)) {
                            done = true;
                        }
                        break;
                    // If the input ends before the closing html tag, the bodies read so far are
                    // still returned.
                    case XmlPullParser.END_DOCUMENT:
                        done = true;
                        break;
                    default:
                        break;
                }
            }
            return xhtmlExtension;
        }

        // Serializes everything inside the current element back into a markup string
        private String getChildrenAsString(XmlPullParser parser) throws Exception {
            // Depth counts open elements. It starts at 1 for the element the parser is on and
            // returns to 0 at that element's end tag. For example,
            // <body><p>a&amp;b<br/></p></body> yields <p>a&amp;b<br/></p>: the body tags
            // themselves are left out, and the text a&b is escaped again.
            int depth = 1;
            StringBuilder sb = new StringBuilder();
            boolean isEmptyTag = false;

            // Precondition: the caller must leave the parser on the start tag whose children are
            // wanted.
            if (parser.getEventType() != XmlPullParser.START_TAG)
                throw new AssertionError("expected start tag");

            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        depth++;

                        StringBuilder attrs = new StringBuilder();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (i > 0) {
                                attrs.append(" ");
                            }
                            attrs.append(parser.getAttributeName(i));
                            attrs.append("='");
                            attrs.append(escapeXml(parser.getAttributeValue(i)));
                            attrs.append("'");
                        }

                        // Attributes are written as name='value' with single quotes, and the
                        // string gets a leading space only when attributes exist. For example,
                        // style and class attributes give " style='x' class='y'".
                        String attrString = attrs.length() > 0 ? String.format(" %s", attrs.toString()) : "";

                        // The parser reports a self-closing element such as br as a start tag
                        // followed by an end tag. Because the short form is written here, the
                        // matching end tag has to be suppressed.
                        isEmptyTag = parser.isEmptyElementTag();

                        sb.append("<");
                        sb.append(parser.getName());
                        sb.append(attrString);
                        sb.append(isEmptyTag ? "/>" : ">");

                        break;
                    case XmlPullParser.END_TAG:
                        depth--;
                        // At depth 0 this is the end tag of the starting element. It is not
                        // written, and the loop exits with the parser left on that tag.
                        if (depth > 0) {
                            if (!isEmptyTag) {
                                sb.append("</");
                                sb.append(parser.getName());
                                sb.append(">");
                            }
                            // The flag is cleared so that the next, normal end tag is written.
                            isEmptyTag = false;
                        }
                        break;
                    default:
                        // Text events are appended in escaped form.
                        sb.append(escapeXml(parser.getText()));
                }
            }

            return sb.toString();
        }

        /**
         * Escapes the five XML special characters, and null input returns null. For example, a<b &
         * 'c' becomes a&lt;b &amp; &apos;c&apos;.
         */
        private static String escapeXml(String text) {
            if (text == null) {
                return null;
            }
            StringBuilder out = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '&': out.append("&amp;"); break;
                    case '<': out.append("&lt;"); break;
                    case '>': out.append("&gt;"); break;
                    case '"': out.append("&quot;"); break;
                    case '\'': out.append("&apos;"); break;
                    default: out.append(c);
                }
            }
            return out.toString();
        }
    }
}
