// Stand-in for the forked XMPP client library (org.jivesoftware.smackx, not served), written from its callers.
package org.jivesoftware.smackx;

/** Chat state notifications (XEP-0085); each is also the extension's element name. */
public enum ChatState {
    active, composing, paused, inactive, gone
}
