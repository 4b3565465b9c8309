/*
 * Sticky counterpart of ChatHostEvent: it carries one ChatHost fixed at construction, and
 * StickyEvent.post keeps it on the bus until it is unstuck.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public abstract class ChatHostStickyEvent extends StickyEvent {

    private final ChatHost chatHost;

    public ChatHostStickyEvent(ChatHost host) {
        this.chatHost = host;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }

    @Override
    public String toString() {
        // The prefix comes from the runtime class, so each subclass prints under its own name
        // instead of this abstract one.
        final String className = this.getClass().getSimpleName();
        final StringBuilder sb = new StringBuilder(className + "{");
        sb.append("chatHost=").append(chatHost);
        sb.append('}');
        return sb.toString();
    }

}
