/*
 * Holds a direct-socket XMPPConnection and a BOSHConnection that share one roster storage, and
 * forwards each call to whichever one is active, starting with BOSH. switchConnectionFlavor
 * disconnects the other connection and swaps the volatile reference, so switch before calling
 * connect and login. Roster, presence and sendPacket calls are queued on a cached thread pool and
 * return at once; they read the active connection only when the task runs. All other calls run on
 * the caller's thread. The nested subclasses add connection listeners straight into the inherited
 * listener list, skipping nulls and duplicates.
 */
package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.xmpp.RenriVikAuthenticationResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.RosterStorage;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Provides an abstraction over {@link org.jivesoftware.smack.BOSHConnection} and
 * {@link org.jivesoftware.smack.XMPPConnection}, delegating to whichever one is active.
 */
public class RenriVikConnection {
    private static final String TAG = RenriVikConnection.class.getSimpleName();

    /**
     * Both connections are built up front, and only the active one receives the delegated calls.
     */
    private final RenriVikXMPPConnection xmppConnection;
    private final RenriVikBOSHConnection boshConnection;

    /**
     * A cached pool may run two submitted tasks at once on different threads, so separate
     * submissions have no guaranteed order between them.
     */
    private final ExecutorService backgroundExecutor;

    /**
     * Volatile, so tasks on the pool threads see the latest switch.
     */
    private volatile Connection activeConnection;
    private volatile ConnectionFlavor activeConnectionFlavor;

    public RenriVikConnection(ConnectionConfiguration connectionConfiguration,
                             BOSHConfiguration boshConfiguration,
                             RosterStorage rosterStorage) {
        this(
                Executors.newCachedThreadPool(),
                new RenriVikXMPPConnection(connectionConfiguration),
                new RenriVikBOSHConnection(boshConfiguration),
                rosterStorage);
    }

    private RenriVikConnection(ExecutorService backgroundExecutor,
                              RenriVikXMPPConnection xmppConnection,
                              RenriVikBOSHConnection boshConnection,
                              RosterStorage rosterStorage) {
        this.backgroundExecutor = backgroundExecutor;
        this.xmppConnection = xmppConnection;
        this.boshConnection = boshConnection;

        // Both connections get the same roster storage, so either flavor reads the same stored
        // roster.
        this.xmppConnection.setRosterStorage(rosterStorage);
        this.boshConnection.setRosterStorage(rosterStorage);

        //Use BOSH as the default cxn Flavor.
        this.activeConnection = boshConnection;
        this.activeConnectionFlavor = ConnectionFlavor.BOSH;
    }

    public void switchConnectionFlavor(ConnectionFlavor flavor) {
        // Any flavor other than BOSH, null included, selects the direct socket connection.
        if (ConnectionFlavor.BOSH.equals(flavor)) {
            xmppConnection.disconnect();
            activeConnection = boshConnection;
        } else {
            boshConnection.disconnect();
            Sawyer.d(TAG, "Setting packettime out to %s", 20 * 1000);
            // The reply timeout is global and static in Smack, so the 20000 ms value stays in
            // force after switching back to BOSH.
            SmackConfiguration.setPacketReplyTimeout(20 * 1000);
            activeConnection = xmppConnection;
        }
        this.activeConnectionFlavor = flavor;
    }

    public ConnectionFlavor getActiveConnectionFlavor() {
        return activeConnectionFlavor;
    }

    public Connection getActiveConnection() {
        return activeConnection;
    }

    public enum ConnectionFlavor {
        DIRECT_SOCKET,
        BOSH
    }

    //region Roster Methods
    public void addRosterListener(final RosterListener rosterListener) {
        // When the task runs it reads the roster of the connection active at that moment. If that
        // roster is null, the listener is not added and the caller is not told.
        this.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (activeConnection.getRoster() != null) {
                    activeConnection.getRoster().addRosterListener(rosterListener);
                }
            }
        });
    }

    public void reloadRoster() {
        // Reload is queued like the listener above, and does nothing while the roster is null.
        this.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (activeConnection.getRoster() != null) {
                    activeConnection.getRoster().reload();
                }
            }
        });
    }
    //endregion

    //region Delegated Connection Methods
    public void pushPresence(final Presence pres) {
        // The Future is thrown away, so an exception inside the task never reaches the caller.
        this.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                activeConnection.pushPresence(pres);
            }
        });
    }

    public void popPresence() {
        this.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                activeConnection.popPresence();
            }
        });
    }

    public void clearPresenceStack() {
        this.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                activeConnection.clearPresenceStack();
            }
        });
    }

    /**
     * From here, methods without a Runnable act at once on the caller's thread, against the
     * connection active now.
     */
    public String getUser() {
        return activeConnection.getUser();
    }

    public boolean isConnected() {
        return activeConnection.isConnected();
    }

    public boolean isAuthenticated() {
        return activeConnection.isAuthenticated();
    }

    public void sendPacket(final Packet packet) {
        this.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                activeConnection.sendPacket(packet);
            }
        });
    }

    /**
     * Collectors and listeners are attached to the current connection only, and they stay on it
     * after a switch.
     */
    public PacketCollector createPacketCollector(PacketFilter packetFilter) {
        return activeConnection.createPacketCollector(packetFilter);
    }

    public void addPacketListener(PacketListener packetListener, PacketFilter packetFilter) {
        activeConnection.addPacketListener(packetListener, packetFilter);
    }

    public void removePacketListener(PacketListener packetListener) {
        activeConnection.removePacketListener(packetListener);
    }

    /**
     * Only the active connection is disconnected; the other one is left as it is.
     */
    public void disconnect(Presence unavailablePresence) {
        activeConnection.disconnect(unavailablePresence);
    }

    public void disconnect() {
        activeConnection.disconnect();
    }

    public void connect() throws XMPPException {
        activeConnection.connect();
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        activeConnection.addConnectionListener(connectionListener);
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        activeConnection.removeConnectionListener(connectionListener);
    }

    /**
     * Credentials go straight to the active connection's login, and its result or XMPPException
     * passes through unchanged.
     */
    public RenriVikAuthenticationResult loginWithUserPass(String username, String password, String resource) throws XMPPException {
        return activeConnection.login(username, password, resource);
    }

    public RenriVikAuthenticationResult loginWithOAuthToken(String oauthToken, String resource) throws XMPPException {
        return activeConnection.loginWithOAuthToken(oauthToken, resource);
    }

    /**
     * The default is 20000 ms. Under BOSH, a non-null inactivity timeout counts as seconds and
     * replaces it, so 60 becomes 60000. Under DIRECT_SOCKET the BOSH value is never read.
     */
    public int getPingTimeout() {
        int timeout = 20 * 1000;
        if (ConnectionFlavor.BOSH.equals(activeConnectionFlavor)) {
            Integer boshInactivityTimeout = boshConnection.getBoshInactivityTimeout();
            if (boshInactivityTimeout != null) {
                timeout = (boshInactivityTimeout * 1000);
            }
        }
        return timeout;
    }

    public String getSessionId() {
        // The stored flavor, not the connection reference, picks which kind of id is returned.
        if (ConnectionFlavor.BOSH.equals(activeConnectionFlavor)) {
            return boshConnection.getSessionId();
        }
        return xmppConnection.getConnectionID();
    }
    //endregion

    //region Subclasses for access to the protected connection listener list.
    private static class RenriVikXMPPConnection extends XMPPConnection {
        public RenriVikXMPPConnection(ConnectionConfiguration connectionConfiguration) {
            super(connectionConfiguration);
        }

        /**
         * Exposes access to the usually protected ConnectionListeners data structure
         * @param connectionListener Listener to add
         */
        @Override public void addConnectionListener(ConnectionListener connectionListener) {
            // Null listeners and listeners already in the list are skipped, so registering twice
            // still keeps one entry.
            if (connectionListener != null && !connectionListeners.contains(connectionListener)) {
                connectionListeners.add(connectionListener);
            }
        }
    }

    /**
     * BOSH counterpart, with the same null and duplicate checks when adding a listener.
     */
    private static class RenriVikBOSHConnection extends BOSHConnection {
        public RenriVikBOSHConnection(BOSHConfiguration configuration) {
            super(configuration);
        }

        @Override
        public void addConnectionListener(ConnectionListener connectionListener) {
            if (connectionListener != null && !connectionListeners.contains(connectionListener)) {
                connectionListeners.add(connectionListener);
            }
        }
    }
    //endregion

    @Override
    public String toString() {
        // Shows only the active connection and flavor. The inactive connection and the executor
        // are left out.
        final StringBuilder sb = new StringBuilder("RenriVikConnection{");
        sb.append("activeConnection=").append(activeConnection);
        sb.append(", activeConnectionFlavor=").append(activeConnectionFlavor);
        sb.append('}');
        return sb.toString();
    }
}
