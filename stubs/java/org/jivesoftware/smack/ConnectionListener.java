// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

/** Told when a connection closes. The reconnection calls come from whoever reconnects. */
public interface ConnectionListener {
    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
