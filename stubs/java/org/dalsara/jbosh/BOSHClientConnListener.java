// Stand-in for the rest of the vendored BOSH client (org.dalsara.jbosh, not served), written from its callers.
package org.dalsara.jbosh;

/** Told when the session is established and when it closes. */
public interface BOSHClientConnListener {
    void connectionEvent(BOSHClientConnEvent connEvent);
}
