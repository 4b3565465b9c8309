// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

import java.net.URI;

import org.jivesoftware.smack.proxy.ProxyInfo;

/** Settings of a BOSH session: manager URI, target domain, route, proxy and certificate checks. */
public final class BOSHClientConfig {
    private final URI uri;
    private final String to;
    private final String route;
    private final ProxyInfo.ProxyType proxyType;
    private final String proxyHost;
    private final int proxyPort;
    private final boolean requireCertValidation;

    private BOSHClientConfig(final Builder builder) {
        uri = builder.uri;
        to = builder.to;
        route = builder.route;
        proxyType = builder.proxyType;
        proxyHost = builder.proxyHost;
        proxyPort = builder.proxyPort;
        requireCertValidation = builder.requireCertValidation;
    }

    public URI getURI() {
        return uri;
    }

    /** The domain the session is for. */
    public String getTo() {
        return to;
    }

    /** "protocol:host:port" of the server behind the manager, or null. */
    public String getRoute() {
        return route;
    }

    public ProxyInfo.ProxyType getProxyType() {
        return proxyType;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public boolean requireCertValidation() {
        return requireCertValidation;
    }

    public static final class Builder {
        private final URI uri;
        private final String to;
        private String route;
        private ProxyInfo.ProxyType proxyType = ProxyInfo.ProxyType.NONE;
        private String proxyHost;
        private int proxyPort;
        private boolean requireCertValidation = true;

        private Builder(final URI uri, final String to) {
            this.uri = uri;
            this.to = to;
        }

        public static Builder create(final URI cmURI, final String domain) {
            if (cmURI == null || domain == null) {
                throw new IllegalArgumentException("Connection manager URI and domain must not be null");
            }
            return new Builder(cmURI, domain);
        }

        public Builder setRoute(final String protocol, final String host, final int port) {
            route = protocol + ":" + host + ":" + port;
            return this;
        }

        public Builder setProxy(final ProxyInfo.ProxyType type, final String host, final int port) {
            proxyType = type;
            proxyHost = host;
            proxyPort = port;
            return this;
        }

        public Builder setRequiresCertValidation(final boolean require) {
            requireCertValidation = require;
            return this;
        }

        public BOSHClientConfig build() {
            return new BOSHClientConfig(this);
        }
    }
}
