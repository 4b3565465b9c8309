/*
 * Event pairing a selected RenriVikMessage with a shareable string for it, both stored as given;
 * the string field is not final but has no setter.
 */
package com.renrivik.events;

import com.renrivik.model.RenriVikMessage;

public class MessageSelectedEvent extends Event {

    private final RenriVikMessage message;

    private String shareableMessage;

    public MessageSelectedEvent(RenriVikMessage msg, String shareableMessage) {
        this.message = msg;
        this.shareableMessage = shareableMessage;
    }

    public RenriVikMessage getMessage() {
        return message;
    }

    public String getShareableMessage() {
        return shareableMessage;
    }
}
