// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/** Sends body elements to the connection manager over HTTP. */
public interface HTTPSender {
    void init(BOSHClientConfig sessionCfg);

    void destroy();

    /** Starts sending the body; the response is read from the returned object. */
    HTTPResponse send(CMSessionParams params, AbstractBody body);
}
