// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

/**
 * Where and how to connect. This stand-in speaks neither SASL nor stream compression nor its own
 * reconnection or debugging, so those setters are accepted and change nothing.
 */
public class ConnectionConfiguration {
    private final String host;
    private final int port;
    private String serviceName;
    private boolean sendPresence = true;
    private boolean rosterLoadedAtLogin = true;
    private SocketFactory socketFactory;

    public ConnectionConfiguration(String host, int port) {
        this.host = host;
        this.port = port;
        this.serviceName = host;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isSendPresence() {
        return sendPresence;
    }

    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }

    public boolean isRosterLoadedAtLogin() {
        return rosterLoadedAtLogin;
    }

    public void setRosterLoadedAtLogin(boolean rosterLoadedAtLogin) {
        this.rosterLoadedAtLogin = rosterLoadedAtLogin;
    }

    /** The factory for the socket; an SSL one makes the connection TLS from the first byte. */
    public SocketFactory getSocketFactory() {
        return socketFactory;
    }

    public void setSocketFactory(SocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public void setCustomSSLContext(SSLContext context) {
    }

    public void setSASLAuthenticationEnabled(boolean enabled) {
    }

    public void setReconnectionAllowed(boolean allowed) {
    }

    public void setSecurityMode(SecurityMode securityMode) {
    }

    public void setCompressionEnabled(boolean enabled) {
    }

    public void setDebuggerEnabled(boolean enabled) {
    }

    public enum SecurityMode {
        required, enabled, disabled
    }
}
