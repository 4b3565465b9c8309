// Stand-in for the forked XMPP client library (org.jivesoftware.smackx, not served), written from its callers.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/** The MUC user extension (XEP-0045): an invite, the occupant item, a status code, a destroy. */
public class MUCUser implements PacketExtension {
    public static final String NAMESPACE = "http://jabber.org/protocol/muc#user";

    private Invite invite;
    private Item item;
    private Status status;
    private Destroy destroy;

    public Invite getInvite() {
        return invite;
    }

    public Item getItem() {
        return item;
    }

    /** The first status element. */
    public Status getStatus() {
        return status;
    }

    public Destroy getDestroy() {
        return destroy;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<x xmlns=\"").append(NAMESPACE).append("\">");
        if (invite != null) {
            buf.append("<invite");
            Packet.attribute(buf, "from", invite.from);
            buf.append('>');
            Packet.element(buf, "reason", invite.reason);
            buf.append("</invite>");
        }
        if (item != null) {
            buf.append("<item");
            Packet.attribute(buf, "jid", item.jid);
            buf.append('>');
            if (item.actor != null) {
                buf.append("<actor");
                Packet.attribute(buf, "jid", item.actor);
                buf.append("/>");
            }
            buf.append("</item>");
        }
        if (status != null) {
            buf.append("<status");
            Packet.attribute(buf, "code", status.code);
            buf.append("/>");
        }
        if (destroy != null) {
            buf.append("<destroy");
            Packet.attribute(buf, "jid", destroy.jid);
            buf.append("/>");
        }
        return buf.append("</x>").toString();
    }

    /**
     * This stub reads only from and reason, while Smack's invite also carries a to attribute.
     */
    public static class Invite {
        private String from;
        private String reason;

        public String getFrom() {
            return from;
        }

        public String getReason() {
            return reason;
        }
    }

    /**
     * This stub keeps only the real JID and the actor. Smack's item also carries affiliation,
     * role, nick and reason, which the provider here never reads.
     */
    public static class Item {
        private String jid;
        private String actor;

        /** The occupant's real JID, when the room shows it. */
        public String getJid() {
            return jid;
        }

        /** JID of who kicked or banned the occupant. */
        public String getActor() {
            return actor;
        }
    }

    public static class Status {
        private final String code;

        Status(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * This stub keeps only the jid and offers no getter for it, while Smack's Destroy also holds a
     * reason and exposes both.
     */
    public static class Destroy {
        private final String jid;

        Destroy(String jid) {
            this.jid = jid;
        }

        @Override
        public String toString() {
            return "Destroy{" + jid + "}";
        }
    }

    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            MUCUser mucUser = new MUCUser();
            int depth = parser.getDepth();
            while (PacketParserUtils.nextChild(parser, depth)) {
                String name = parser.getName();
                if ("invite".equals(name)) {
                    mucUser.invite = new Invite();
                    mucUser.invite.from = parser.getAttributeValue("", "from");
                    mucUser.invite.reason = childText(parser, "reason");
                } else if ("item".equals(name)) {
                    mucUser.item = new Item();
                    mucUser.item.jid = parser.getAttributeValue("", "jid");
                    int itemDepth = parser.getDepth();
                    while (PacketParserUtils.nextChild(parser, itemDepth)) {
                        if ("actor".equals(parser.getName())) {
                            mucUser.item.actor = parser.getAttributeValue("", "jid");
                        }
                        PacketParserUtils.skip(parser);
                    }
                } else if ("status".equals(name) && mucUser.status == null) {
                    mucUser.status = new Status(parser.getAttributeValue("", "code"));
                    PacketParserUtils.skip(parser);
                } else if ("destroy".equals(name)) {
                    mucUser.destroy = new Destroy(parser.getAttributeValue("", "jid"));
                    PacketParserUtils.skip(parser);
                } else {
                    // Other children, such as decline and password, are skipped in this stub,
                    // while Smack's provider keeps them on the extension.
                    PacketParserUtils.skip(parser);
                }
            }
            return mucUser;
        }

        /** Text of the named child of the current element, reading to the element's end. */
        private static String childText(XmlPullParser parser, String child) throws Exception {
            String text = null;
            int depth = parser.getDepth();
            while (PacketParserUtils.nextChild(parser, depth)) {
                if (child.equals(parser.getName())) {
                    text = parser.nextText();
                } else {
                    PacketParserUtils.skip(parser);
                }
            }
            return text;
        }
    }
}
