// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.util;

/** Base64 encoding of auth data. */
public class Base64 {
    private Base64() {
    }

    /** The options (8 = no line breaks) change nothing: the output is always one line. */
    public static String encodeBytes(byte[] source, int options) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
