package com.renrivik.events;

/**
 * The user tapped a message's sender; the chat input inserts an @mention of them.
 */
public class MessageSenderTappedEvent extends Event {

    private final String fromJid;

    public MessageSenderTappedEvent(String fromJid) {
        this.fromJid = fromJid;
    }

    public String getFromJid() {
        return fromJid;
    }
}
