// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket;

/** Keeps the roster and its version between sessions, so a reload only fetches changes. */
public interface RosterStorage {
    List<RosterPacket.Item> getEntries();

    String getRosterVersion();

    void addEntries(List<RosterPacket.Item> entries, String version);

    void removeEntries(Collection<String> bareJids);
}
