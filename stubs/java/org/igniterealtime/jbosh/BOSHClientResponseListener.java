// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/** Given each body the connection manager sends, in request order. */
public interface BOSHClientResponseListener {
    void responseReceived(BOSHMessageEvent event);
}
