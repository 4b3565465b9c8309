package com.renrivik.events;

import com.renrivik.model.Room;

/**
 * Event pairing a Room with the text of its new topic; only the new topic is carried, not the old
 * one.
 */
public class RoomTopicChangedEvent extends Event {
    private final Room room;
    private final String newTopic;

    public RoomTopicChangedEvent(Room room, String newTopic) {
        this.room = room;
        this.newTopic = newTopic;
    }

    public Room getRoom() {
        return room;
    }

    public String getNewTopic() {
        return newTopic;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RoomTopicChangedEvent{");
        sb.append("room=").append(room);
        // The topic prints in quotes, so an empty topic shows as newTopic='' and a null one as
        // newTopic='null'.
        sb.append(", newTopic='").append(newTopic).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
