// Stand-in for the rest of the vendored BOSH client (org.igniterealtime.jbosh, not served), written from its callers.
package org.igniterealtime.jbosh;

/** Given each body the connection manager sends, in request order. */
public interface BOSHClientResponseListener {
    void responseReceived(BOSHMessageEvent event);
}
