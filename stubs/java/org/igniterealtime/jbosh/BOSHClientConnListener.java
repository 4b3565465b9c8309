// Stand-in for the rest of the vendored BOSH client (org.igniterealtime.jbosh, not served), written from its callers.
package org.igniterealtime.jbosh;

/** Told when the session is established and when it closes. */
public interface BOSHClientConnListener {
    void connectionEvent(BOSHClientConnEvent connEvent);
}
