/*
 * Event pairing a Room with the MUCUser.Destroy element that reported its destruction, both stored
 * as given.
 */
package com.renrivik.events;

import com.renrivik.model.Room;

import org.jivesoftware.smackx.packet.MUCUser;

public class RoomDestroyedEvent extends Event {
    private final Room room;
    private final MUCUser.Destroy destroy;

    public RoomDestroyedEvent(Room room, MUCUser.Destroy destroy) {
        this.room = room;
        this.destroy = destroy;
    }

    public Room getRoom() {
        return room;
    }

    public MUCUser.Destroy getDestroy() {
        return destroy;
    }

    @Override
    public String toString() {
        // Each part prints through its own toString, so a null room or a null destroy appears as
        // null.
        final StringBuilder sb = new StringBuilder("RoomDestroyedEvent{");
        sb.append("room=").append(room);
        sb.append(", destroy=").append(destroy);
        sb.append('}');
        return sb.toString();
    }
}
