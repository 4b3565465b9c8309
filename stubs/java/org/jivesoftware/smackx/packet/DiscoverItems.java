// Stand-in for the forked XMPP client library (org.jivesoftware.smackx, not served), written from its callers.
package org.jivesoftware.smackx.packet;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;

/** A disco#items query (XEP-0030) and its items. */
public class DiscoverItems extends IQ {
    public static final String NAMESPACE = "http://jabber.org/protocol/disco#items";

    private final List<Item> items = new CopyOnWriteArrayList<Item>();
    private String node;

    public void setNode(String node) {
        this.node = node;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public Iterator<Item> getItems() {
        return items.iterator();
    }

    public int size() {
        return items.size();
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query");
        attribute(buf, "xmlns", NAMESPACE);
        attribute(buf, "node", node);
        buf.append('>');
        for (Item item : items) {
            buf.append(item.toXML());
        }
        return buf.append("</query>").toString();
    }

    /**
     * Items here hold only a JID and a name. Smack's disco item also has node and action
     * attributes, which this stub neither stores nor writes.
     */
    public static class Item {
        private final String entityID;
        private String name;

        public Item(String entityID) {
            this.entityID = entityID;
        }

        public String getEntityID() {
            return entityID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<item");
            attribute(buf, "jid", entityID);
            attribute(buf, "name", name);
            return buf.append("/>").toString();
        }
    }
}
