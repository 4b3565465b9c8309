package com.renrivik.events;

/**
 * Event naming a user, by jid, who was removed from a room, also given by jid.
 */
public class UserKickedEvent extends Event {
    private final String jid;
    private final String roomJid;

    /**
     * The arguments come room first and user second, the reverse of the field order, so swapping
     * them stores each jid under the other getter.
     */
    public UserKickedEvent(String roomJid, String userJid) {
        this.jid = userJid;
        this.roomJid = roomJid;
    }

    public String getJid() {
        return jid;
    }

    public String getRoomJid() {
        return roomJid;
    }

    @Override
    public String toString() {
        return "UserKickedEvent{" +
                "jid='" + jid + '\'' +
                ", roomJid='" + roomJid + '\'' +
                '}';
    }
}
