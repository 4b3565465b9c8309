// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.packet;

/** A stanza error: its defined condition (e.g. "remote-server-not-found") and optional text. */
public class XMPPError {
    private final String condition;
    private final String message;

    public XMPPError(String condition, String message) {
        this.condition = condition;
        this.message = message;
    }

    public String getCondition() {
        return condition;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message == null ? condition : condition + ": " + message;
    }
}
