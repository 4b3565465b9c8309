// Stand-in for the forked XMPP client library (org.jivesoftware.smackx, not served), written from its callers.
package org.jivesoftware.smackx.packet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

/** When (and by whom) a stanza was first sent, for stanzas delivered late (XEP-0091). */
public class DelayInformation implements PacketExtension {
    /** The XEP-0091 stamp format, e.g. 20170102T03:04:05, in UTC. Not thread-safe: lock it. */
    public static DateFormat XEP_0091_UTC_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");

    static {
        XEP_0091_UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final Date stamp;
    private String from;

    public DelayInformation(Date stamp) {
        this.stamp = stamp;
    }

    public Date getStamp() {
        return stamp;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "jabber:x:delay";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<").append(getElementName());
        Packet.attribute(buf, "xmlns", getNamespace());
        if (stamp != null) {
            synchronized (XEP_0091_UTC_FORMAT) {
                Packet.attribute(buf, "stamp", XEP_0091_UTC_FORMAT.format(stamp));
            }
        }
        Packet.attribute(buf, "from", from);
        return buf.append("/>").toString();
    }
}
