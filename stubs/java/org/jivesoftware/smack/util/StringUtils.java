// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.util;

/** Splits JIDs of the form node@domain/resource. */
public class StringUtils {
    private StringUtils() {
    }

    /** The part after the first '/', or "" when there is none. */
    public static String parseResource(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 || slash + 1 > jid.length() ? "" : jid.substring(slash + 1);
    }

    /** The JID without its resource. */
    public static String parseBareAddress(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : slash == 0 ? "" : jid.substring(0, slash);
    }
}
