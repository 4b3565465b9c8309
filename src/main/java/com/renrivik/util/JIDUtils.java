/*
 * Parses and compares JID strings of the form node@domain/resource using plain index searches.
 * Room JIDs are recognised by a domain starting with "conf." and user JIDs by one starting with
 * "chat.", ignoring case. Equality, mention lookups and the current-user check all build on these
 * parsers.
 */
package com.renrivik.util;

import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JIDUtils {
    private JIDUtils() {}

    public static String bare(String jid) {
        if (!StringUtils.isEmpty(jid)) {
            int resourceSeparator = jid.indexOf("/");
            if (resourceSeparator != -1) {
                jid = jid.substring(0, resourceSeparator);
            }
        }
        return jid;
    }

    public static String domain(String jid) {
        int at = jid.indexOf("@");
        int resourceSeparator = jid.indexOf("/");
        String domain = null;
        if (at == -1) {
            domain = null;
        } else if (resourceSeparator == -1) {
            domain = jid.substring(at + 1);
        } else {
            domain = jid.substring(at + 1, resourceSeparator);
        }
        return domain;
    }

    /**
     * Text before the first "@", or null when there is no "@".
     */
    public static String node(String jid) {
        int at = jid.indexOf("@");
        String node = null;
        if (at == -1) {
            node = null;
        } else {
            node = jid.substring(0, at);
        }
        return node;
    }

    /**
     * Everything after the first "/", or null when there is none.
     */
    public static String resource(String jid) {
        int resourceSeparator = jid.indexOf("/");
        String domain = null;
        if (resourceSeparator == -1) {
            domain = null;
        } else {
            domain = jid.substring(resourceSeparator + 1);
        }
        return domain;
    }

    /**
     * Returns the text before the first "_"; input without "_" makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String getJidGroupId(String originJid) {
        return originJid.substring(0, originJid.indexOf("_"));
    }

    public static int getJidUserId(String originJid) {
        String localpart = originJid.substring(0, originJid.indexOf('@'));
        String id = localpart.substring(localpart.indexOf('_') + 1);
        int userId = 0;
        try {
            userId = Integer.valueOf(id);
        } catch (NumberFormatException ex) {
        }
        return userId;
    }

    public static boolean isRoomJid(String jid) {
        // startsWithIgnoreCase returns false for the null domain of a JID without "@".
        return jid != null && StringUtils.startsWithIgnoreCase(domain(jid), "conf.");
    }

    public static boolean isUserJid(String jid) {
        return jid != null && StringUtils.startsWithIgnoreCase(domain(jid), "chat.");
    }

    /**
     * Rooms compare the whole string, resource included, while users compare only bare JIDs. A
     * room and a user, or any null, are never equal.
     */
    public static boolean equals(String jid1, String jid2) {
        return isRoomJid(jid1) && isRoomJid(jid2)
            ? StringUtils.equals(jid1, jid2)
            : isUserJid(jid1) && isUserJid(jid2)
                ? StringUtils.equals(bare(jid1), bare(jid2))
                : false;
    }

    public static int getHashedJid(String target, String jid) {
        // A String.hashCode of "target-jid", so two different pairs can share a value.
        return String.format("%s-%s", target, jid).hashCode();
    }

    public static List<String> bareJids(List<String> autoJoinList) {
        List<String> bareJids = new ArrayList<>();
        for (String jid : autoJoinList) {
            bareJids.add(JIDUtils.bare(jid));
        }
        return bareJids;
    }

    /**
     * True when the sender's bare JID equals the user's, or when the sender's resource (such as a
     * room nickname) equals the user's name.
     */
    public static boolean isMessageFromCurrentUser(RenriVikMessage message, RenriVikUser currentUser) {
        return currentUser != null && message != null && message.getFromJid() != null &&
                (StringUtils.equals(bare(message.getFromJid()), currentUser.bareJid) ||
                        StringUtils.equals(resource(message.getFromJid()), currentUser.name));
    }
}
