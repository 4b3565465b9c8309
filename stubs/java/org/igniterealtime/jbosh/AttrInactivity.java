// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/** The {@code inactivity} attribute: seconds the connection manager waits for the next request. */
public final class AttrInactivity extends AbstractIntegerAttr {
    private AttrInactivity(final String val) throws BOSHException {
        super(val, 0);
    }

    static AttrInactivity createFromString(final String value) throws BOSHException {
        return value == null ? null : new AttrInactivity(value);
    }
}
