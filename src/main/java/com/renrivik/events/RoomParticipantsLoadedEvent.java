package com.renrivik.events;

/**
 * Event naming, by jid only, the room whose participants were loaded; unlike
 * RoomOccupantsLoadedEvent it holds no Room.
 */
public class RoomParticipantsLoadedEvent extends Event {
    private final String jid;

    public RoomParticipantsLoadedEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RoomParticipantsLoadedEvent{");
        sb.append("jid='").append(jid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
