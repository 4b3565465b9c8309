// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

import java.util.EventObject;

/** The session was established, or it closed (with the cause when it failed). */
public final class BOSHClientConnEvent extends EventObject {
    private final boolean connected;
    private final Throwable cause;

    BOSHClientConnEvent(final BOSHClient source, final boolean connected, final Throwable cause) {
        super(source);
        this.connected = connected;
        this.cause = cause;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isError() {
        return cause != null;
    }

    public Throwable getCause() {
        return cause;
    }
}
