/*
 * Takes the emoticon repository version, stamps it on the pending EmoticonIQ, sends it, and waits
 * on the collector that EmoticonIqRunnable built, then passes the reply to the service or asks the
 * service for a fresh request.
 */
package com.renrivik.xmpp;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.extensions.EmoticonIQ;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

import rx.functions.Action1;

/*package*/  class EmoticonIqCallback implements Action1<String> {
    private final EmoticonIqRunnable owner;
    private final EmoticonIQ iq;
    private final PacketCollector collector;

    /*package*/  EmoticonIqCallback(EmoticonIqRunnable owner, EmoticonIQ iq,
            PacketCollector c) {
        this.owner = owner;
        this.iq = iq;
        this.collector = c;
    }

    @Override
    public void call(String ver) {
        iq.ver = ver;
        owner.service.connection.sendPacket(iq);

        // This blocks for up to 10000 ms and returns null on timeout; the collector is cancelled
        // right after, whether or not a reply came.
        Packet packet = collector.nextResult(10000);
        collector.cancel();
        if (packet != null) {
            if (owner.service.isConnectingOrNotConnected()) {
                Sawyer.d("RenriVikAPI", "We got disconnected while we were reading packets in Emoticons!");
                return;
            }
            owner.service.handleEmoticonIQ((IQ) packet);
        } else if (owner.service.isConnected()) {
            Sawyer.w("RenriVikAPI", "Failed to get EmoticonIQ within 10s. Retrying...");
            owner.service.getEmoticonIQ();
        }
    }
}
