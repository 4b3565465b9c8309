// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/** The pending answer to one HTTP request; the getters block until it is there. */
public interface HTTPResponse {
    void abort();

    int getHTTPStatus() throws InterruptedException, BOSHException;

    AbstractBody getBody() throws InterruptedException, BOSHException;
}
