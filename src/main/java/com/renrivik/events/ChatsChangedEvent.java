package com.renrivik.events;

/**
 * A chat was joined or closed; CHAT_TOUCH_CLOSED is a close the user made by swiping it away.
 */
public class ChatsChangedEvent extends Event {

    public enum Type { CHAT_JOINED, CHAT_CLOSED, CHAT_TOUCH_CLOSED }

    private final Type type;
    private final String jid;

    public ChatsChangedEvent(Type type, String jid) {
        this.type = type;
        this.jid = jid;
    }

    public Type getType() {
        return type;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        return "ChatsChangedEvent{type=" + type + ", jid='" + jid + "'}";
    }
}
