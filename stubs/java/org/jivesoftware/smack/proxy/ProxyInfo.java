// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.proxy;

import java.net.Proxy;

/** Proxy settings of a connection. */
public class ProxyInfo {
    private ProxyInfo() {
    }

    public enum ProxyType {
        NONE(Proxy.Type.DIRECT), HTTP(Proxy.Type.HTTP), SOCKS4(Proxy.Type.SOCKS), SOCKS5(Proxy.Type.SOCKS);

        private final Proxy.Type javaNetProxyType;

        ProxyType(Proxy.Type javaNetProxyType) {
            this.javaNetProxyType = javaNetProxyType;
        }

        public Proxy.Type getJavaNetProxyType() {
            return javaNetProxyType;
        }
    }
}
