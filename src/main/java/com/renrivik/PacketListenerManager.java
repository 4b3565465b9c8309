/*
 * Keeps its own map of packet listeners and their filters. It adds each new listener to the XMPP
 * service, and adds all of them again to every connection reported by an
 * XMPPConnectionEstablishedEvent on the event bus.
 */
package com.renrivik;

import com.renrivik.events.Event;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;

public class PacketListenerManager {
    private final RenriVikXmppService api;

    //Holds registered PacketListeners so they can be re-added whenever an xmpp connection is established.
    private Map<PacketListener, PacketFilter> registry = new HashMap<>();

    public PacketListenerManager(RenriVikApplication app) {
        this.api = app.api;
        // Registering on the bus is what lets onEvent receive connection-established events.
        Event.eventBus.register(this);
    }

    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        // A listener already in the map is ignored, even if it comes with a different filter, so
        // the first filter stays.
        if (!registry.containsKey(listener) ) {
            registry.put(listener, filter);
            api.addPacketListener(listener, filter);
        }
    }

    public void removePacketListener(PacketListener listener) {
        // Removing the listener from the map as well keeps it from being added again on the next
        // established connection.
        registry.remove(listener);
        api.removePacketListener(listener);
    }

    public void onEvent(XMPPConnectionEstablishedEvent event) {
        // The map is a HashMap, so listeners are re-added in no fixed order.
        for (Map.Entry<PacketListener, PacketFilter> entry : registry.entrySet()) {
            event.getConnection().addPacketListener(entry.getKey(), entry.getValue());
        }
    }
}
