// Stand-in for the forked XMPP client library (org.jivesoftware.smackx, not served), written from its callers.
package org.jivesoftware.smackx;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DiscoverItems;

/** Service discovery (XEP-0030) requests over a connection. */
public class ServiceDiscoveryManager {
    private static final Map<Connection, ServiceDiscoveryManager> INSTANCES =
            new WeakHashMap<Connection, ServiceDiscoveryManager>();

    private final Connection connection;

    /**
     * This stub registers nothing on the connection, while Smack's manager also answers the
     * disco#info and disco#items requests that other entities send.
     */
    private ServiceDiscoveryManager(Connection connection) {
        this.connection = connection;
    }

    public static synchronized ServiceDiscoveryManager getInstanceFor(Connection connection) {
        ServiceDiscoveryManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new ServiceDiscoveryManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /** Asks the entity for its items; the answer is parsed by the disco#items provider. */
    public DiscoverItems discoverItems(String entityID) throws XMPPException {
        DiscoverItems request = new DiscoverItems();
        request.setTo(entityID);
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        connection.sendPacket(request);
        Packet result = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (result == null) {
            throw new XMPPException("No response from the server.");
        }
        if (result.getError() != null || ((IQ) result).getType() == IQ.Type.ERROR) {
            throw new XMPPException("Discovery of " + entityID + " failed", result.getError(), null);
        }
        if (!(result instanceof DiscoverItems)) {
            throw new XMPPException("Unexpected answer to disco#items: " + result.toXML());
        }
        return (DiscoverItems) result;
    }
}
