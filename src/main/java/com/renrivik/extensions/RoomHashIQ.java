/*
 * Builds and reads an IQ in the room-hash namespace. getChildElementXML writes an empty query
 * element carrying only the use_full_list flag. The nested Provider reads a reply by keeping the
 * first text it meets as the hash token, which stays null when the reply has no text.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RoomHashIQ extends IQ {
	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "http://renrivik.com/protocol/rooms#hash";
	private boolean useFullList = false;
	
	public String roomHashToken;
	
	public void setUseFullList(boolean useFullList) {
		this.useFullList = useFullList;
	}
	
	public String getHash() {
		return roomHashToken;
	}
	
	public static class Provider implements IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			boolean done = false;
			
			RoomHashIQ roomHashIQ = new RoomHashIQ();
			while (!done) {
				int eventType = parser.next();
				// Only the first TEXT event is stored; any later text before the closing query tag
				// is skipped.
				if (eventType == XmlPullParser.TEXT && roomHashIQ.roomHashToken == null) {
					roomHashIQ.roomHashToken = parser.getText();
				}
				else if ((eventType == XmlPullParser.END_TAG &&
						ELEMENT_NAME.equals(parser.getName())) ||
						eventType == XmlPullParser.END_DOCUMENT) {
					done = true;
				}
			}
			
			return roomHashIQ;
		}
	}
	
	public static RoomHashIQ createTokenRevocationIQ() {
		// Type GET is the only setting applied; use_full_list keeps its default of false unless
		// set afterwards.
		RoomHashIQ iq = new RoomHashIQ();
		iq.setType(IQ.Type.GET);
		return iq;
	}

	@Override
	public String getChildElementXML() {
		String res = "<" + ELEMENT_NAME + " " +
			"xmlns=\"" + NAMESPACE + "\" " +
			"use_full_list=\"" + useFullList + "\""
			+ " />";
		return res;
	}
}
