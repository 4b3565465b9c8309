/*
 * Parses the answer to a links request into LinkItem objects. The Provider walks each item child
 * of the query and fills a LinkItem from its id, user_id, date and url children. Each item is
 * added to the list inherited from SharedItemsIQ, and the list is sorted with sortItems once all
 * children are read. The namespace and element name returned here are the ones SharedItemsIQ
 * writes into the request.
 */
package com.renrivik.extensions;

import com.renrivik.model.LinkItem;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/** Links shared in a chat: item children id, user_id, date (ISO 8601) and url. */
public class LinksIQ extends SharedItemsIQ<LinkItem> {
    public static final String NAMESPACE = "http://renrivik.com/protocol/links";
    public static final String ELEMENT_NAME = "query";

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            LinksIQ iq = new LinksIQ();
            int depth = parser.getDepth();
            while (PacketParserUtils.nextChild(parser, depth)) {
                // Children other than item are skipped whole, so stray elements neither end the
                // loop nor reach the item parsing.
                if (!"item".equals(parser.getName())) {
                    PacketParserUtils.skip(parser);
                    continue;
                }
                LinkItem link = new LinkItem();
                int itemDepth = parser.getDepth();
                while (PacketParserUtils.nextChild(parser, itemDepth)) {
                    String name = parser.getName();
                    // nextText is called on every item child, so an unknown child is consumed as
                    // text and ignored. A child with nested elements would make nextText throw.
                    String text = parser.nextText().trim();
                    if ("id".equals(name)) {
                        link.setId(text);
                    } else if ("user_id".equals(name)) {
                        // A non-numeric user_id throws NumberFormatException and fails the whole
                        // IQ parse. An item with no user_id child simply never calls setUserId.
                        link.setUserId(Integer.parseInt(text));
                    } else if ("date".equals(name)) {
                        link.setDate(text);
                    } else if ("url".equals(name)) {
                        link.setUrl(text);
                    }
                }
                iq.getItems().add(link);
            }
            iq.sortItems();
            return iq;
        }
    }
}
