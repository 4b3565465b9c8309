// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.packet;

/**
 * A message stanza. Besides body and subject it carries the server's message id (mid), its
 * timestamp with microseconds (ts, "secs.micros") and the real sender (from_jid).
 */
public class Message extends Packet {
    private Type type = Type.normal;
    private String body;
    private String subject;
    private String messageID;
    private String timestampWithMicroseconds;
    private String fromJid;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.normal : type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getTimestampWithMicroseconds() {
        return timestampWithMicroseconds;
    }

    public void setTimestampWithMicroseconds(String timestamp) {
        this.timestampWithMicroseconds = timestamp;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    @Override
    public String toXML() {
        StringBuilder buf = startTag("message");
        if (type != Type.normal) {
            attribute(buf, "type", type.name());
        }
        attribute(buf, "mid", messageID);
        attribute(buf, "ts", timestampWithMicroseconds);
        attribute(buf, "from_jid", fromJid);
        buf.append('>');
        element(buf, "subject", subject);
        element(buf, "body", body);
        // The stanza error set through setError is never written here. Smack's Message adds the
        // error element to error-type messages.
        return extensionsXML(buf).append("</message>").toString();
    }

    @Override
    public String toString() {
        return toXML();
    }

    public enum Type {
        normal, chat, groupchat, headline, error;

        public static Type fromString(String type) {
            for (Type t : values()) {
                if (t.name().equals(type)) {
                    return t;
                }
            }
            return normal;
        }
    }
}
