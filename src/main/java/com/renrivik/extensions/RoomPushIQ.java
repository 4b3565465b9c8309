/*
 * Models a pushed list of room changes, each a RoomPushItem with a room jid, name, ADD or DELETE
 * type and a RenriVikExtension of details. The Provider reads every item element under the query
 * into the list, and getChildElementXML writes the list back out as item elements. getRoomItem
 * turns a push item into the RoomItem model, dropping the type.
 */
package com.renrivik.extensions;

import com.renrivik.model.RoomItem;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RoomPushIQ extends IQ {
	public static final String NAMESPACE = "http://renrivik.com/";
	public static final String ALT_NAMESPACE = "http://renrivik.com/protocol/muc#room";
	public static final String ELEMENT_NAME = "query";
	
	/**
	 * A single provider instance is shared by all parses; it is built for the item element in the
	 * base namespace, so details are read from each item tag itself.
	 */
	private static final RenriVikExtension.Provider MUC_EXTENSION_PROVIDER = new RenriVikExtension.Provider("item", "http://renrivik.com/");

	/**
	 * Created lazily by getItems, so it is null until the first read or add.
	 */
	private Collection<RoomPushItem> items;

	public String getElementName() {
		return ELEMENT_NAME;
	}
  
	public String getNamespace() {
		return NAMESPACE;
	}

	public Collection<RoomPushItem> getItems() {
		if (items == null) {
			items = new ArrayList<RoomPushItem>();
		}
		return items;
	}

	private void addRoomPushItem(RoomPushItem item) {
		getItems().add(item);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder xml = new StringBuilder();
		xml.append("<").append(getElementName()).
			append(" xmlns=\"").append(getNamespace()).append("\">");
		// Each item renders itself through toXML, so an empty list gives an empty query element.
		for (RoomPushItem item:getItems()) {
			xml.append(item.toXML());
		}
		xml.append("</").append(getElementName()).append(">");
		return xml.toString();
	}

  
  	public static class Provider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
		  boolean done = false;
  
		  RoomPushIQ pushIQ = new RoomPushIQ();
		  
		  while (!done) {
			int eventType = parser.next();
				
			if (eventType == XmlPullParser.END_TAG &&
			  ELEMENT_NAME.equals(parser.getName())) {
				done = true;
			} else if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
				RoomPushItem currentItem = new RoomPushItem();
				currentItem.setJid(parser.getAttributeValue(null, "jid"));
				currentItem.setName(parser.getAttributeValue(null, "name"));
				// Only a status of exactly deleted gives DELETE; added, any other value, or no
				// status attribute gives ADD.
				currentItem.setType("deleted".equals(parser.getAttributeValue(null, "status"))?RoomPushItem.Type.DELETE : RoomPushItem.Type.ADD);
				// The attributes are read before this call, while the parser is known to be on the
				// item start tag.
				currentItem.setDetails((RenriVikExtension)MUC_EXTENSION_PROVIDER.parseExtension(parser));
				pushIQ.addRoomPushItem(currentItem);
			}
		  }
		  
		  return pushIQ;
		}
  	}
  
  /**
   * Push item describing a room that was added or deleted.
   */
  public static class RoomPushItem {
	  
	private Type type;
	private String jid;
	private String name;
	private RenriVikExtension details;
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public String getJid() {
		return jid;
	}
	
	public void setJid(String jid) {
		this.jid = jid;
	}
	
	public RenriVikExtension getDetails() {
		return details;
	}
	
	public void setDetails(RenriVikExtension details) {
		this.details = details;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Builds a fresh RoomItem on each call; the details extension object is shared with this push
	 * item, not copied.
	 */
	public RoomItem getRoomItem() {
		RoomItem roomItem = new RoomItem(jid);
		roomItem.setDetails(details);
		roomItem.setName(name);
		return roomItem;
	}

	/**
	 * A null jid or name becomes an empty attribute, and a null type is written as added. For
	 * example, DELETE, jid r@x and name A&B give <item jid="r@x" status="deleted"
	 * name="A&amp;B"></item>.
	 */
	public Object toXML() {
		StringBuilder xml = new StringBuilder("<item jid=\"");
		xml.append(StringUtils.defaultString(jid)).
			append("\" status=\"").append(Type.DELETE.equals(type) ? "deleted" : "added").
			append("\" name=\"").append(StringEscapeUtils.escapeXml(StringUtils.defaultString(name))).append("\">");
		if (details != null) {
			xml.append(details.toXML());
		}
		xml.append("</item>");
		return xml.toString();
	}

	public enum Type {DELETE,ADD};
	  
  }
}
