// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/** A failure in the BOSH session or one of its HTTP exchanges. */
public class BOSHException extends Exception {
    public BOSHException(final String msg) {
        super(msg);
    }

    public BOSHException(final String msg, final Throwable cause) {
        super(msg, cause);
    }
}
