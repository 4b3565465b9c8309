// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/** Queues the packets its filter accepts until they are taken or it is cancelled. */
public class PacketCollector {
    private final Connection connection;
    private final PacketFilter filter;
    private final LinkedBlockingQueue<Packet> results = new LinkedBlockingQueue<Packet>();

    PacketCollector(Connection connection, PacketFilter filter) {
        this.connection = connection;
        this.filter = filter;
    }

    /** Waits up to the timeout (ms) for the next packet; null if none came. */
    public Packet nextResult(long timeout) {
        try {
            return results.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void cancel() {
        connection.removePacketCollector(this);
    }

    void processPacket(Packet packet) {
        if (filter == null || filter.accept(packet)) {
            results.add(packet);
        }
    }
}
