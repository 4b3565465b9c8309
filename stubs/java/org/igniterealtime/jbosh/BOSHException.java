// Stand-in for the rest of the vendored BOSH client (org.igniterealtime.jbosh, not served), written from its callers.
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
