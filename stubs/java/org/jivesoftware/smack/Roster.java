// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * The user's contact list, kept in a RosterStorage. A reload asks for changes since the stored
 * version; results and pushes from the server go into the storage.
 */
public class Roster {
    private final Connection connection;
    private final RosterStorage storage;
    private final List<RosterListener> listeners = new CopyOnWriteArrayList<RosterListener>();

    Roster(Connection connection, RosterStorage storage) {
        this.connection = connection;
        this.storage = storage;
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                handle((RosterPacket) packet);
            }
        }, new PacketTypeFilter(RosterPacket.class));
    }

    public void addRosterListener(RosterListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Requests the roster, sending the stored version when there is a storage. */
    public void reload() {
        RosterPacket request = new RosterPacket();
        if (storage != null) {
            request.setVersion(storage.getRosterVersion());
        }
        connection.sendPacket(request);
    }

    private void handle(RosterPacket packet) {
        List<RosterPacket.Item> added = new ArrayList<RosterPacket.Item>();
        Collection<String> addedJids = new ArrayList<String>();
        Collection<String> removedJids = new ArrayList<String>();
        for (RosterPacket.Item item : packet.getRosterItems()) {
            if ("remove".equals(item.getSubscription())) {
                removedJids.add(item.getUser());
            } else {
                added.add(item);
                addedJids.add(item.getUser());
            }
        }
        if (storage != null) {
            if (!added.isEmpty()) {
                storage.addEntries(added, packet.getVersion());
            }
            if (!removedJids.isEmpty()) {
                storage.removeEntries(removedJids);
            }
        }
        for (RosterListener listener : listeners) {
            if (!addedJids.isEmpty()) {
                listener.entriesAdded(addedJids);
            }
            if (!removedJids.isEmpty()) {
                listener.entriesDeleted(removedJids);
            }
        }
    }
}
