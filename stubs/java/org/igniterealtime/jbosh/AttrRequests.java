// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/** The {@code requests} attribute: how many requests the client may keep open at once. */
final class AttrRequests extends AbstractIntegerAttr {
    private AttrRequests(final String val) throws BOSHException {
        super(val, 1);
    }

    static AttrRequests createFromString(final String value) throws BOSHException {
        return value == null ? null : new AttrRequests(value);
    }
}
