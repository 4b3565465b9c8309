/*
 * Event naming the opened chat, either by jid or as the lobby; the constructor that sets lobby is
 * private, so the lobby case comes only from LOBBY_OPENED.
 */
package com.renrivik.events;

public class ChatOpenedEvent extends Event {

    /**
     * Shared instance with a null jid and lobby set, so receivers check isLobby before using the
     * jid.
     */
    public static final ChatOpenedEvent LOBBY_OPENED = new ChatOpenedEvent(null, true);

    private final String jid;
    private final boolean lobby;

    /**
     * This public route always gives a non-lobby event, even when jid is null.
     */
    public ChatOpenedEvent(String jid) {
        this.jid = jid;
        this.lobby = false;
    }

    private ChatOpenedEvent(String jid, boolean lobby) {
        this.jid = jid;
        this.lobby = lobby;
    }

    public String getJid() {
        return jid;
    }

    public boolean isLobby() {
        return lobby;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ChatOpenedEvent{");
        sb.append("jid='").append(jid).append('\'');
        sb.append(", lobby=").append(lobby);
        sb.append('}');
        return sb.toString();
    }
}
