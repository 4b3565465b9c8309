// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.packet;

/** An info/query stanza; subclasses give the child element. */
public abstract class IQ extends Packet {
    private Type type = Type.GET;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.GET : type;
    }

    /** The child element's XML, or null for none. */
    public abstract String getChildElementXML();

    @Override
    public String toXML() {
        StringBuilder buf = startTag("iq");
        attribute(buf, "type", type.toString());
        buf.append('>');
        String child = getChildElementXML();
        if (child != null) {
            buf.append(child);
        }
        return extensionsXML(buf).append("</iq>").toString();
    }

    public static class Type {
        public static final Type GET = new Type("get");
        public static final Type SET = new Type("set");
        public static final Type RESULT = new Type("result");
        public static final Type ERROR = new Type("error");

        private final String value;

        private Type(String value) {
            this.value = value;
        }

        /** The type for the attribute value, or null if it is none of the four. */
        public static Type fromString(String type) {
            for (Type t : new Type[] {GET, SET, RESULT, ERROR}) {
                if (t.value.equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
