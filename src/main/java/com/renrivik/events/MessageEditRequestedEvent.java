/*
 * An immutable Event that pairs a message with the text meant to replace it. Both values are set
 * once in the constructor and only read back through the getters.
 */
package com.renrivik.events;

import com.renrivik.model.RenriVikMessage;

/**
 * Asks to replace the text of a sent message with newMessage.
 */
public class MessageEditRequestedEvent extends Event {

    private final RenriVikMessage renriVikMessage;
    private final String newMessage;

    /**
     * Neither argument is checked, so a null passes straight through to the getters.
     */
    public MessageEditRequestedEvent(RenriVikMessage renriVikMessage, String newMessage) {
        this.renriVikMessage = renriVikMessage;
        this.newMessage = newMessage;
    }

    public RenriVikMessage getRenriVikMessage() {
        return renriVikMessage;
    }

    public String getNewMessage() {
        return newMessage;
    }
}
