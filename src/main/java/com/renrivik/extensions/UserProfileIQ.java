/*
 * Requests and parses a user's profile. A new instance addressed to the user's bare JID writes an
 * empty profile query. The Provider parses an answer's query into a RenriVikExtension holding
 * name/value pairs. toUser then lays those values over a known User, or over a fresh one built
 * from the JID's bare form and user id.
 */
package com.renrivik.extensions;

import com.renrivik.model.User;
import com.renrivik.util.JIDUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Asks the server for a user's profile; the answer's query holds name, mention_name, email,
 * title, timezone and photo_large.
 */
public class UserProfileIQ extends IQ {
    public static final String NAMESPACE = "http://renrivik.com/protocol/profile";
    public static final String ELEMENT_NAME = "query";

    private RenriVikExtension values;

    public UserProfileIQ(String jid) {
        setTo(JIDUtils.bare(jid));
    }

    /** The profile laid over what is known of the user (null when nothing is). */
    public User toUser(String jid, User known) {
        User.Builder user = known != null ? User.newBuilder(known)
                : User.newBuilder().jid(JIDUtils.bare(jid)).id(JIDUtils.getJidUserId(jid));
        // A name replaces the known one only when the answer carries it. The other fields are
        // passed to the builder as they are, null included.
        if (values.getValue("name") != null) {
            user.name(values.getValue("name"));
        }
        return user.mentionName(values.getValue("mention_name"))
                .email(values.getValue("email"))
                .title(values.getValue("title"))
                .timezone(values.getValue("timezone"))
                .photoUrl(values.getValue("photo_large"))
                .build();
    }

    @Override
    public String getChildElementXML() {
        // A parsed answer writes its values back out, while a new request, whose values are still
        // null, writes the empty query.
        return values != null ? values.toXML() : "<query xmlns=\"" + NAMESPACE + "\"/>";
    }

    public static class Provider implements IQProvider {
        private static final RenriVikExtension.Provider VALUES = new RenriVikExtension.Provider(ELEMENT_NAME, NAMESPACE);

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            UserProfileIQ iq = new UserProfileIQ(null);
            iq.values = (RenriVikExtension) VALUES.parseExtension(parser);
            return iq;
        }
    }
}
