package com.renrivik.xmpp.gateways;

import com.renrivik.RenriVikConnection;

/**
 * Handles one kind of incoming packet for the whole app; registered with each new connection.
 */
public interface PacketGateway {
    void registerConnection(RenriVikConnection connection);
}
