/*
 * Event carrying one RenriVikMessage, stored as given and read through a getter; it does not
 * override toString.
 */
package com.renrivik.events;

import com.renrivik.model.RenriVikMessage;

public class MessageConfirmedEvent extends Event {

    private final RenriVikMessage message;

    public RenriVikMessage getMessage() {
        return message;
    }

    public MessageConfirmedEvent(RenriVikMessage msg) {
        message = msg;
    }
}
