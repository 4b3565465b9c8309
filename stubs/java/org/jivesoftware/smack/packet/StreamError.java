// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.packet;

/** A stream-level error: its condition (e.g. "policy-violation") and the server's text. */
public class StreamError {
    private final String code;
    private final String text;

    public StreamError(String code) {
        this(code, null);
    }

    public StreamError(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text == null ? code : code + " (" + text + ")";
    }
}
