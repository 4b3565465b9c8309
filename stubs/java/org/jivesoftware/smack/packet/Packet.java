// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of every stanza. A new packet gets a fresh id; a parsed one keeps the id it came with,
 * which may be none.
 */
public abstract class Packet {
    private static final String PREFIX = Long.toString(System.nanoTime() & 0xfffff, 36) + "-";
    private static final AtomicLong COUNTER = new AtomicLong();

    private String packetID = PREFIX + COUNTER.incrementAndGet();
    private String to;
    private String from;
    private XMPPError error;
    private final List<PacketExtension> extensions = new CopyOnWriteArrayList<PacketExtension>();

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public XMPPError getError() {
        return error;
    }

    public void setError(XMPPError error) {
        this.error = error;
    }

    /** First extension in the namespace, whatever its element name. */
    public PacketExtension getExtension(String namespace) {
        return getExtension(null, namespace);
    }

    public PacketExtension getExtension(String elementName, String namespace) {
        // A null namespace throws NullPointerException in this stub. Smack checks for it and
        // returns null.
        for (PacketExtension ext : extensions) {
            if ((elementName == null || elementName.equals(ext.getElementName()))
                    && namespace.equals(ext.getNamespace())) {
                return ext;
            }
        }
        return null;
    }

    public void addExtension(PacketExtension extension) {
        extensions.add(extension);
    }

    public abstract String toXML();

    /** Opening tag with the common attributes, left open for the subclass. */
    protected StringBuilder startTag(String name) {
        StringBuilder buf = new StringBuilder("<").append(name);
        attribute(buf, "id", packetID);
        attribute(buf, "to", to);
        attribute(buf, "from", from);
        return buf;
    }

    protected StringBuilder extensionsXML(StringBuilder buf) {
        for (PacketExtension ext : extensions) {
            buf.append(ext.toXML());
        }
        return buf;
    }

    public static void attribute(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    public static void element(StringBuilder buf, String name, String text) {
        if (text != null) {
            buf.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        }
    }

    public static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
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
