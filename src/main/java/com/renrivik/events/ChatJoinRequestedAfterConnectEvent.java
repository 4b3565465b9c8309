/*
 * Event carrying one jid, stored as given; two instances are equal when their jids are equal.
 */
package com.renrivik.events;

public class ChatJoinRequestedAfterConnectEvent extends Event {
    private String jid;

    public ChatJoinRequestedAfterConnectEvent(String bareJid) {
        this.jid = bareJid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatJoinRequestedAfterConnectEvent that = (ChatJoinRequestedAfterConnectEvent) o;

        // Null-safe comparison: two events with null jids are equal, and a null jid never equals a
        // non-null one.
        if (jid != null ? !jid.equals(that.jid) : that.jid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null jid hashes to 0, which matches equals in the null case.
        return jid != null ? jid.hashCode() : 0;
    }
}
