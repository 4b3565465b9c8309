/*
 * Event posted when a connection attempt begins, with a flag that tells a reconnect apart from a
 * first connect.
 */
package com.renrivik.events;

public class ConnectStartedEvent extends Event {

    private final boolean reconnect;

    public boolean isReconnect() {
        return reconnect;
    }

    public ConnectStartedEvent(boolean reconnect) {
        this.reconnect = reconnect;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ConnectStartedEvent{");
        sb.append("reconnect=").append(reconnect);
        sb.append('}');
        return sb.toString();
    }

}
