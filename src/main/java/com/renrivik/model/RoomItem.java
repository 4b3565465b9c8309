/*
 * A discovery item that also carries a RenriVikExtension with extra attributes, which getValue
 * reads by name. setDetails must be called before getValue or toXML, because both dereference the
 * details without a null check.
 */
package com.renrivik.model;

import com.renrivik.extensions.RenriVikExtension;

import org.jivesoftware.smackx.packet.DiscoverItems;

/**Extends Disco item to allow us to carry extra attributes from the disco IQ */
public class RoomItem extends DiscoverItems.Item {

    private RenriVikExtension details;

    public RoomItem(String jid) {
        super(jid);
    }

    public String getJid() {
        return super.getEntityID();
    }

    public String getValue(String name) {
        return details.getValue(name);
    }

    public void setDetails(RenriVikExtension details) {
        this.details = details;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        // Writes an item element with a contextJid attribute and an optional name, and nests the
        // details XML inside it.
        buf.append("<item contextJid=\"").append(getEntityID()).append("\"");
        if (getName() != null)
            buf.append(" name=\"").append(getName()).append("\"");
        buf.append(">");

        buf.append(details.toXML());
        buf.append("</item>");
        return buf.toString();
    }
}
