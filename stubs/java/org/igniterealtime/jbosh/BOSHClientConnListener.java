// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/** Told when the session is established and when it closes. */
public interface BOSHClientConnListener {
    void connectionEvent(BOSHClientConnEvent connEvent);
}
