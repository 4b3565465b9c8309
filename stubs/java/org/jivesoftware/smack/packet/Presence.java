// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.packet;

/** A presence stanza: type, availability mode and status text. */
public class Presence extends Packet {
    private Type type;
    private Mode mode;
    private String status;

    public Presence(Type type) {
        setType(type);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.available : type;
    }

    /** The show value, or null when none was given. */
    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toXML() {
        StringBuilder buf = startTag("presence");
        if (type != Type.available) {
            attribute(buf, "type", type.name());
        }
        buf.append('>');
        element(buf, "status", status);
        if (mode != null && mode != Mode.available) {
            element(buf, "show", mode.name());
        }
        return extensionsXML(buf).append("</presence>").toString();
    }

    @Override
    public String toString() {
        return toXML();
    }

    public enum Type {
        available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
    }

    public enum Mode {
        chat, available, away, xa, dnd
    }
}
