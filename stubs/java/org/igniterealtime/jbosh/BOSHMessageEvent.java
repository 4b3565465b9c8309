// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

import java.util.EventObject;

/** A body received from the connection manager. */
public final class BOSHMessageEvent extends EventObject {
    private final AbstractBody body;

    BOSHMessageEvent(final BOSHClient source, final AbstractBody body) {
        super(source);
        this.body = body;
    }

    public AbstractBody getBody() {
        return body;
    }
}
