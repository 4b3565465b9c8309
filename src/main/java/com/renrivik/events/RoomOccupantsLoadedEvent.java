/*
 * Carries the Room whose occupants were loaded and exposes both the room and its jid.
 */
package com.renrivik.events;

import com.renrivik.model.Room;

public class RoomOccupantsLoadedEvent {
    private final Room room;

    public RoomOccupantsLoadedEvent(Room room) {
        this.room = room;
    }

    public String getJid() {
        // Reads the room's jid field directly, and returns null instead of failing when no room is
        // set.
        return room != null ? room.jid : null;
    }

    public Room getRoom() {
        return room;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RoomOccupantsLoadedEvent{");
        sb.append("room=").append(room);
        sb.append('}');
        return sb.toString();
    }
}
