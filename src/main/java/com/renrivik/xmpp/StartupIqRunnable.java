/*
 * Sends the startup IQ and waits up to 10000 ms for a reply of that type. A valid reply goes to
 * the service, a malformed one logs the XML with its values anonymized and forces a disconnect,
 * and a timeout while still connected sends the request again. The request time is recorded on the
 * service before the send.
 */
package com.renrivik.xmpp;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.ForceDisconnectEvent;
import com.renrivik.extensions.StartupIQ;
import com.renrivik.util.XmlAnonymizer;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

/*package*/  class StartupIqRunnable implements Runnable {
    private final RenriVikXmppService owner;

    /*package*/  StartupIqRunnable(RenriVikXmppService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.startupIQAndRosterRequestTime = System.nanoTime();
        // The collector is created before the send so that a fast reply is not lost; it matches on
        // packet type only, not on the request id.
        PacketCollector collector = owner.connection.createPacketCollector(new PacketTypeFilter(
                StartupIQ.class));
        owner.connection.sendPacket(new StartupIQ());
        Packet packet = collector.nextResult(10000);
        collector.cancel();
        if (packet != null) {
            // A reply read while the connection is dropping or already down is discarded and
            // nothing is retried.
            if (owner.isConnectingOrNotConnected()) {
                Sawyer.d("RenriVikAPI", "We got disconnected while we were reading packets in Startup!");
                return;
            }
            try {
                owner.handleStartupIQ((StartupIQ) packet);
            } catch (Exception e) {
                // Only the anonymized form of the raw XML goes into the log message.
                String xml = XmlAnonymizer.anonymizeXml(((StartupIQ) packet).getRawXml());
                String message = String.format("Startup Iq was invalid!, XML was %s", xml);
                Sawyer.wtf("RenriVikAPI", e, message);
                // Cache sync is cancelled before the forced disconnect is posted, with the TIMEOUT
                // type and the value 180.
                owner.cacheSyncService.cancelSyncService();
                new ForceDisconnectEvent(owner.connection, DisconnectedEvent.DisconnectType.TIMEOUT, 180).post();
            }
        } else if (owner.isConnected()) {
            Sawyer.w("RenriVikAPI", "Failed to get StartupIQ within 10s. Retrying...");
            owner.getStartupIQ();
        }
    }
}
