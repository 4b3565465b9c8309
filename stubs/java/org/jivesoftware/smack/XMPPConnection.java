// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * XMPP over a socket from the configured factory (an SSL factory gives TLS from the first byte).
 * One thread reads the stream; a stream restart after auth just opens a new stream on the socket.
 */
public class XMPPConnection extends Connection {
    /**
     * Unlike Smack, which negotiates STARTTLS when the server offers it and the security mode
     * allows it, this stub gets TLS only from an SSL socket factory. Connect reads just the
     * server's opening stream tag and nothing else before it starts the reader thread.
     */
    private Socket socket;
    private Writer writer;
    private ScheduledExecutorService keepAlive;
    private volatile boolean connected;
    private volatile String connectionID;

    public XMPPConnection(ConnectionConfiguration config) {
        super(config);
    }

    /** The stream id the server gave. */
    public String getConnectionID() {
        return connectionID;
    }

    @Override
    public synchronized void connect() throws XMPPException {
        if (connected) {
            return;
        }
        final XmlPullParser parser;
        try {
            SocketFactory factory = config.getSocketFactory() != null ? config.getSocketFactory() : SocketFactory.getDefault();
            socket = factory.createSocket(config.getHost(), config.getPort());
            socket.setSoTimeout(SmackConfiguration.getPacketReplyTimeout());
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            parser = PacketParserUtils.newParser(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            openStream();
            parser.nextTag();
            connectionID = parser.getAttributeValue("", "id");
            socket.setSoTimeout(0);
        } catch (Exception e) {
            closeSocket();
            String message = "Could not connect to " + config.getHost() + ":" + config.getPort();
            throw e instanceof UnknownHostException
                    ? new XMPPException(message, new XMPPError("remote-server-not-found", message), e)
                    : new XMPPException(message, e);
        }
        connected = true;
        Thread reader = new Thread(() -> read(parser), "Smack Packet Reader");
        reader.setDaemon(true);
        reader.start();
        int interval = SmackConfiguration.getKeepAliveInterval();
        if (interval > 0) {
            keepAlive = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "Smack Keep Alive");
                thread.setDaemon(true);
                return thread;
            });
            keepAlive.scheduleWithFixedDelay(() -> write(" "), interval, interval, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    protected void restartStream() {
        openStream();
    }

    private void openStream() {
        write("<stream:stream to=\"" + config.getServiceName() + "\" xmlns=\"jabber:client\""
                + " xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
    }

    @Override
    public void sendPacket(Packet packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        write(packet.toXML());
    }

    private void write(String xml) {
        try {
            synchronized (this) {
                writer.write(xml);
                writer.flush();
            }
        } catch (IOException e) {
            closed(e);
        }
    }

    @Override
    public void disconnect(Presence unavailablePresence) {
        if (!connected) {
            return;
        }
        write(unavailablePresence.toXML() + "</stream:stream>");
        connected = false;
        closeSocket();
        notifyClosed(null);
    }

    private void read(XmlPullParser parser) {
        try {
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG && "stream".equals(parser.getName())) {
                    connectionID = parser.getAttributeValue("", "id");
                } else if (event == XmlPullParser.START_TAG) {
                    StreamError error = processElement(parser);
                    if (error != null) {
                        throw new XMPPException(error);
                    }
                } else if (event == XmlPullParser.END_DOCUMENT
                        || (event == XmlPullParser.END_TAG && "stream".equals(parser.getName()))) {
                    closed(null);
                    return;
                }
            }
        } catch (Exception e) {
            closed(e);
        }
    }

    /** The stream ended without a disconnect call: tell the listeners, on error if there was one. */
    private void closed(Exception e) {
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
        }
        closeSocket();
        notifyClosed(e == null || e instanceof XMPPException ? e : new XMPPException(e.getMessage(), e));
    }

    private void closeSocket() {
        if (keepAlive != null) {
            keepAlive.shutdownNow();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // Already closed.
        }
    }
}
