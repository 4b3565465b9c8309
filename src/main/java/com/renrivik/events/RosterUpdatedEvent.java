package com.renrivik.events;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Event reporting one kind of roster change (inserts, updates or deletes) together with the set of
 * jids it touched.
 */
public class RosterUpdatedEvent extends Event {

    public enum RosterUpdateType { INSERTS, UPDATES, DELETES }

    private final RosterUpdateType type;
    private final Set<String> affectedJids;

    public RosterUpdateType getType() {
        return type;
    }

    public Set<String> getAffectedJids() {
        return affectedJids;
    }

    public RosterUpdatedEvent(RosterUpdateType type, Collection<String> affectedJids) {
        this.type = type;
        // Copies into a HashSet: duplicates collapse ([a, a, b] gives {a, b}), order is lost,
        // later changes to the caller's collection do not show, and a null collection throws
        // NullPointerException.
        this.affectedJids = new HashSet<String>(affectedJids);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RosterUpdatedEvent{");
        sb.append("type=").append(type);
        sb.append(", affectedJids=").append(affectedJids);
        sb.append('}');
        return sb.toString();
    }
}
