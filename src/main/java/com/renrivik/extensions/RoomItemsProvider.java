/*
 * Parses a disco#items style query into a Smack DiscoverItems. parseIQ copies the node attribute,
 * then walks to the closing query tag and hands each item start tag to parseSingleItem.
 * parseSingleItem is public and static so StartupIQ can call it on an item tag it is already
 * positioned on. It builds a RoomItem from the jid and name attributes plus the details extension
 * parsed from an x child.
 */
package com.renrivik.extensions;

import com.renrivik.model.RoomItem;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.xmlpull.v1.XmlPullParser;

public class RoomItemsProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		DiscoverItems item = new DiscoverItems();
		boolean done = false;
		// The node attribute is read before the first next() call, from the tag the parser is on
		// when parseIQ is entered.
		item.setNode(parser.getAttributeValue("", "node"));

		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG &&
					"item".equals(parser.getName())) {
				// parseSingleItem leaves the parser on the matching item end tag, so the loop
				// resumes after the whole item.
				DiscoverItems.Item currentItem = RoomItemsProvider.parseSingleItem(parser);
				if (currentItem != null) {
					item.addItem(currentItem);
				}
				
			} else if (eventType == XmlPullParser.END_TAG &&
					"query".equals(parser.getName())) {
				done = true;
			}
		}

		return item;
	}
	

	/**
	 * Parses item element returning {@link RoomItem} instance.
	 * Provided parser should be positioned on the <item> start tag.
	 * When this method returns, provided parser will be positioned on the closing </item> tag.
	 */
	public static RoomItem parseSingleItem(XmlPullParser parser) throws Exception {
		if(parser.getEventType()!=XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
			throw new IllegalStateException("Parser must be positioned on opening <item> tag");
		}
		RoomItem resArg = null;
		// Both attributes are read up front, while the parser is still on the item start tag; the
		// loop below moves it away.
		String jid = parser.getAttributeValue("", "jid");
		String name = parser.getAttributeValue("", "name");
		boolean done = false;
		PacketExtension innerExtension = null;
		while(!done) {
			int eventType = parser.next();
			if(eventType==XmlPullParser.START_TAG && "x".equals(parser.getName())) {
				// Only a child named x is parsed, through Smack's extension lookup by element name
				// and namespace. If several x children appear, the last one wins.
				innerExtension = PacketParserUtils.parsePacketExtension(parser.getName(),
						parser.getNamespace(), parser);
			} else if(eventType==XmlPullParser.END_TAG && "item".equals(parser.getName())) {
				resArg = new RoomItem(jid);
				resArg.setName(name);
				// Details must be a RenriVikExtension; an item with no x child, or with another
				// extension type, aborts the whole parse with XMPPException.
				if(innerExtension instanceof RenriVikExtension) {
					resArg.setDetails((RenriVikExtension)innerExtension);
				} else {
					throw new XMPPException("Got invalid PacketExtension type when parsing disco#items");
				}

				done = true;
			}
		}
		return resArg;
	}
}
