package com.renrivik.events;

import com.renrivik.RenriVikConnection;

/**
 * Asks the connection service to drop the given connection and reconnect after reconnectDelay seconds.
 */
public class ForceDisconnectEvent extends Event {

    public final RenriVikConnection connection;
    public final DisconnectedEvent.DisconnectType type;
    public final int reconnectDelay;

    public ForceDisconnectEvent(RenriVikConnection connection, DisconnectedEvent.DisconnectType type, int reconnectDelay) {
        this.connection = connection;
        this.type = type;
        this.reconnectDelay = reconnectDelay;
    }

    @Override
    public String toString() {
        return "ForceDisconnectEvent{type=" + type + ", reconnectDelay=" + reconnectDelay + '}';
    }
}
