/*
 * Sticky event carrying a message about a jid that could not be loaded.
 */
package com.renrivik.events;

public class JIDNotLoadedEvent extends StickyEvent {
    private final String message;

    public JIDNotLoadedEvent(String jidNotLoadedMessage) {
        this.message = jidNotLoadedMessage;
    }

    public String getMessage() {
        return message;
    }
}
