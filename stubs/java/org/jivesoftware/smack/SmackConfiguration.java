// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

/** Process-wide timing settings. */
public final class SmackConfiguration {
    private static volatile int packetReplyTimeout = 5000;
    private static volatile int keepAliveInterval = 30000;

    private SmackConfiguration() {
    }

    /** Milliseconds to wait for a reply to a request. */
    public static int getPacketReplyTimeout() {
        return packetReplyTimeout;
    }

    public static void setPacketReplyTimeout(int timeout) {
        if (timeout <= 0) {
            throw new IllegalArgumentException();
        }
        packetReplyTimeout = timeout;
    }

    /** Milliseconds between keep-alive spaces on an idle socket; -1 for none. */
    public static int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public static void setKeepAliveInterval(int interval) {
        keepAliveInterval = interval;
    }
}
