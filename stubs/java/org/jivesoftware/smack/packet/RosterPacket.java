// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.List;

/**
 * A jabber:iq:roster query. Items carry the server's extra user data (display name, email,
 * mention name, photo url, version) as attributes.
 */
public class RosterPacket extends IQ {
    public static final String NAMESPACE = "jabber:iq:roster";

    private final List<Item> items = new ArrayList<Item>();
    private String version;

    public List<Item> getRosterItems() {
        return items;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getChildElementXML() {
        // The items list is never serialized. This stub always sends an empty query element with
        // only xmlns and ver, while Smack's RosterPacket writes each item inside the query.
        StringBuilder buf = new StringBuilder("<query");
        attribute(buf, "xmlns", NAMESPACE);
        attribute(buf, "ver", version);
        return buf.append("/>").toString();
    }

    public static class Item {
        private String user;
        private String name;
        private String subscription;
        private String displayName;
        private String email;
        private String mentionName;
        private String photoUrl;
        private String version;
        private String iqType;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSubscription() {
            return subscription;
        }

        public void setSubscription(String subscription) {
            this.subscription = subscription;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getMentionName() {
            return mentionName;
        }

        public void setMentionName(String mentionName) {
            this.mentionName = mentionName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /** Type of the IQ that brought this item: "result" for a reload, "set" for a push. */
        public String getIqType() {
            return iqType;
        }

        public void setIqType(String iqType) {
            this.iqType = iqType;
        }
    }
}
