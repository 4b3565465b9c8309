// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import java.net.URI;
import java.net.URISyntaxException;

import org.igniterealtime.jbosh.BOSHClientConfig;

/** Where the BOSH connection manager is, and the BOSH client settings to use with it. */
public class BOSHConfiguration extends ConnectionConfiguration {
    private final boolean https;
    private final String file;
    private BOSHClientConfig clientConfig;

    public BOSHConfiguration(boolean https, String host, int port, String filePath, String xmppDomain) {
        super(host, port);
        setServiceName(xmppDomain);
        this.https = https;
        this.file = filePath;
    }

    public URI getURI() throws URISyntaxException {
        return new URI(https ? "https" : "http", null, getHost(), getPort(), file, null, null);
    }

    public BOSHClientConfig getClientConfig() {
        return clientConfig;
    }

    public void setClientConfig(BOSHClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }
}
