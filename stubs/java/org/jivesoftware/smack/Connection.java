// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import com.renrivik.xmpp.RenriVikAuthenticationResult;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * A connection to an XMPP server, whatever the transport. Incoming packets go at once to the
 * collectors and, in order on one listener thread, to the packet listeners.
 */
public abstract class Connection {
    private static final Logger LOG = Logger.getLogger("Smack");

    protected final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final Collection<PacketCollector> collectors = new ConcurrentLinkedQueue<PacketCollector>();
    private final Map<PacketListener, PacketFilter> listeners = new LinkedHashMap<PacketListener, PacketFilter>();
    private final ExecutorService listenerExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Smack Listener Processor");
        thread.setDaemon(true);
        return thread;
    });
    private final Deque<Presence> presenceStack = new ArrayDeque<Presence>();
    protected final ConnectionConfiguration config;
    protected volatile String user;
    protected volatile boolean authenticated;
    private RosterStorage rosterStorage;
    private Roster roster;

    protected Connection(ConnectionConfiguration config) {
        this.config = config;
    }

    public abstract void connect() throws XMPPException;

    public abstract boolean isConnected();

    public abstract void sendPacket(Packet packet);

    /** Sends the presence, closes the stream and tells the listeners the connection closed. */
    public abstract void disconnect(Presence unavailablePresence);

    /** Opens a new stream on the authenticated transport. */
    protected abstract void restartStream() throws XMPPException;

    public void disconnect() {
        disconnect(new Presence(Presence.Type.unavailable));
    }

    public String getHost() {
        return config.getHost();
    }

    /** The full JID the server bound, once logged in. */
    public String getUser() {
        return user;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public RenriVikAuthenticationResult login(String username, String password, String resource) throws XMPPException {
        return loggedIn(newAuthentication().authenticate(username, password, resource));
    }

    public RenriVikAuthenticationResult loginWithOAuthToken(String oauthToken, String resource) throws XMPPException {
        return loggedIn(newAuthentication().authenticate(oauthToken, resource));
    }

    protected RenriVikAuthentication newAuthentication() throws XMPPException {
        if (!isConnected()) {
            throw new XMPPException("Not connected to server.");
        }
        if (authenticated) {
            throw new XMPPException("Already logged in to server.");
        }
        return new RenriVikAuthentication(this, true);
    }

    private RenriVikAuthenticationResult loggedIn(RenriVikAuthenticationResult result) throws XMPPException {
        restartStream();
        user = result.jid;
        authenticated = true;
        if (config.isSendPresence()) {
            sendPacket(currentPresence());
        }
        if (config.isRosterLoadedAtLogin()) {
            getRoster().reload();
        }
        return result;
    }

    public PacketCollector createPacketCollector(PacketFilter filter) {
        PacketCollector collector = new PacketCollector(this, filter);
        collectors.add(collector);
        return collector;
    }

    void removePacketCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    /** A null filter accepts every packet. */
    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        synchronized (listeners) {
            listeners.put(listener, filter);
        }
    }

    public void removePacketListener(PacketListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public synchronized Roster getRoster() {
        if (roster == null) {
            roster = new Roster(this, rosterStorage);
        }
        return roster;
    }

    public synchronized void setRosterStorage(RosterStorage storage) {
        rosterStorage = storage;
    }

    /** Makes the presence the current one, sending it when logged in. */
    public void pushPresence(Presence presence) {
        synchronized (presenceStack) {
            presenceStack.push(presence);
        }
        if (isAuthenticated()) {
            sendPacket(presence);
        }
    }

    /** Drops the current presence and sends the one before it (or plain availability). */
    public void popPresence() {
        synchronized (presenceStack) {
            presenceStack.poll();
        }
        if (isAuthenticated()) {
            sendPacket(currentPresence());
        }
    }

    public void clearPresenceStack() {
        synchronized (presenceStack) {
            presenceStack.clear();
        }
    }

    private Presence currentPresence() {
        synchronized (presenceStack) {
            Presence top = presenceStack.peek();
            return top != null ? top : new Presence(Presence.Type.available);
        }
    }

    /**
     * Reads the top-level element the parser is on and hands over the packet it holds; returns
     * the stream error instead when it is one.
     */
    protected StreamError processElement(XmlPullParser parser) throws Exception {
        switch (parser.getName()) {
            case "message":
                processPacket(PacketParserUtils.parseMessage(parser));
                break;
            case "presence":
                processPacket(PacketParserUtils.parsePresence(parser));
                break;
            case "iq":
                processPacket(PacketParserUtils.parseIQ(parser));
                break;
            case "success":
                processPacket(PacketParserUtils.parseSuccess(parser));
                break;
            case "failure":
                processPacket(PacketParserUtils.parseFailure(parser));
                break;
            case "error":
                return PacketParserUtils.parseStreamError(parser);
            default:
                PacketParserUtils.skip(parser);
        }
        return null;
    }

    protected void processPacket(final Packet packet) {
        for (PacketCollector collector : collectors) {
            collector.processPacket(packet);
        }
        synchronized (listeners) {
            for (final Map.Entry<PacketListener, PacketFilter> entry : listeners.entrySet()) {
                if (entry.getValue() == null || entry.getValue().accept(packet)) {
                    listenerExecutor.execute(() -> {
                        try {
                            entry.getKey().processPacket(packet);
                        } catch (RuntimeException e) {
                            LOG.log(Level.WARNING, "Packet listener failed", e);
                        }
                    });
                }
            }
        }
    }

    /** Tells the connection listeners the connection closed, on error when there is one. */
    protected void notifyClosed(Exception error) {
        authenticated = false;
        for (ConnectionListener listener : connectionListeners) {
            if (error == null) {
                listener.connectionClosed();
            } else {
                listener.connectionClosedOnError(error);
            }
        }
    }
}
