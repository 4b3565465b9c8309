// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.igniterealtime.jbosh.AbstractBody;
import org.igniterealtime.jbosh.BOSHClient;
import org.igniterealtime.jbosh.BOSHClientConnEvent;
import org.igniterealtime.jbosh.BOSHException;
import org.igniterealtime.jbosh.BodyQName;
import org.igniterealtime.jbosh.CMSessionParams;
import org.igniterealtime.jbosh.ComposableBody;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * XMPP over BOSH (XEP-0124/0206) through the vendored BOSH client. Login needs a connection
 * manager that restarts streams (xmpp:restartlogic); without one it throws
 * UnsupportedServerException, so the caller can fall back to a socket.
 */
public class BOSHConnection extends Connection {
    private final BOSHConfiguration config;
    private volatile BOSHClient client;
    private volatile CMSessionParams session;
    private volatile boolean connected;
    private volatile XMPPException closeCause;

    public BOSHConnection(BOSHConfiguration config) {
        super(config);
        this.config = config;
    }

    @Override
    public void connect() throws XMPPException {
        if (connected) {
            return;
        }
        final BOSHClient newClient = BOSHClient.create(config.getClientConfig());
        final CountDownLatch answered = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        closeCause = null;
        newClient.addBOSHClientResponseListener(event -> readBody(event.getBody()));
        newClient.addBOSHClientConnListener(event -> {
            if (!event.isConnected() && answered.getCount() == 0) {
                closed(newClient, event);
            }
            failure[0] = event.isConnected() ? null : event.getCause() != null ? event.getCause()
                    : new BOSHException("Session closed");
            answered.countDown();
        });
        try {
            newClient.send(ComposableBody.builder()
                    .setAttribute(BodyQName.createWithPrefix(BOSHClient.XMPP_BOSH_NS, "version", "xmpp"), "1.0")
                    .build());
            if (!answered.await(SmackConfiguration.getPacketReplyTimeout() * 3L, TimeUnit.MILLISECONDS)) {
                newClient.close();
                throw new XMPPException("Timed out waiting for the connection manager " + config.getHost());
            }
        } catch (BOSHException | InterruptedException e) {
            newClient.close();
            throw new XMPPException("Could not connect to " + config.getHost(), e);
        }
        if (failure[0] != null) {
            throw connectError(failure[0]);
        }
        client = newClient;
        session = newClient.getCMSessionParams();
        connected = true;
    }

    private XMPPException connectError(Throwable failure) {
        String message = "Could not connect to " + config.getHost() + ": " + failure.getMessage();
        for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
            String text = String.valueOf(cause.getMessage());
            if (cause instanceof UnknownHostException || text.endsWith("host-unknown")
                    || text.endsWith("item-not-found")) {
                return new XMPPException(message, new XMPPError("remote-server-not-found", message), failure);
            }
        }
        return new XMPPException(message, failure);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /** The session id the connection manager gave. */
    public String getSessionId() {
        CMSessionParams params = session;
        return params == null ? null : params.getSessionID();
    }

    /** Seconds the connection manager waits for a request before ending the session, if it said. */
    public Integer getBoshInactivityTimeout() {
        CMSessionParams params = session;
        return params == null || params.getInactivityPeriod() == null ? null : params.getInactivityPeriod().getValue();
    }

    @Override
    protected RenriVikAuthentication newAuthentication() throws XMPPException {
        RenriVikAuthentication authentication = super.newAuthentication();
        if (!session.hasRestartLogic()) {
            throw new UnsupportedServerException();
        }
        return authentication;
    }

    @Override
    protected void restartStream() throws XMPPException {
        send(ComposableBody.builder()
                .setAttribute(BodyQName.createWithPrefix(BOSHClient.XMPP_BOSH_NS, "restart", "xmpp"), "true")
                .setAttribute(BodyQName.createBOSH("to"), config.getServiceName())
                .setAttribute(BodyQName.createWithPrefix("http://www.w3.org/XML/1998/namespace", "lang", "xml"), "en")
                .build());
    }

    @Override
    public void sendPacket(Packet packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        try {
            send(ComposableBody.builder().setPayloadXML(packet.toXML()).build());
        } catch (XMPPException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void send(ComposableBody body) throws XMPPException {
        try {
            client.send(body);
        } catch (BOSHException e) {
            throw new XMPPException("Could not send to the connection manager", e);
        }
    }

    @Override
    public void disconnect(Presence unavailablePresence) {
        BOSHClient current = client;
        if (!connected || current == null) {
            return;
        }
        connected = false;
        try {
            current.disconnect(ComposableBody.builder().setPayloadXML(unavailablePresence.toXML()).build());
        } catch (BOSHException e) {
            current.close();
        }
    }

    /** The session of this client ended; a manual disconnect counts as a plain close. */
    private void closed(BOSHClient closedClient, BOSHClientConnEvent event) {
        if (closedClient != client) {
            return;
        }
        boolean wasConnected = connected;
        connected = false;
        if (closeCause == null && event.isError() && wasConnected) {
            closeCause = new XMPPException("Connection to the connection manager lost", event.getCause());
        }
        notifyClosed(closeCause);
    }

    private void readBody(AbstractBody body) {
        try {
            XmlPullParser parser = PacketParserUtils.newParser(new StringReader(body.toXML()));
            parser.nextTag();
            int depth = parser.getDepth();
            while (PacketParserUtils.nextChild(parser, depth)) {
                StreamError error = processElement(parser);
                if (error != null) {
                    closeCause = new XMPPException(error);
                }
            }
        } catch (Exception e) {
            closeCause = new XMPPException("Could not read a body from the connection manager", e);
            BOSHClient current = client;
            if (current != null) {
                current.close();
            }
        }
    }

    /** The connection manager does not restart XMPP streams, so XMPP over BOSH cannot log in. */
    public static class UnsupportedServerException extends XMPPException {
        public UnsupportedServerException() {
            super("The BOSH connection manager does not support xmpp:restartlogic");
        }
    }
}
