/*
 * Abstract base for non-sticky events that carry one ChatHost, fixed at construction and possibly
 * null.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public abstract class ChatHostEvent extends Event {

    private final ChatHost chatHost;

    public ChatHostEvent(ChatHost host) {
        this.chatHost = host;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }

    @Override
    public String toString() {
        // Uses the runtime subclass's simple name, so a HistoryLoadingCompletedEvent prints as
        // HistoryLoadingCompletedEvent{chatHost=...}.
        final String className = this.getClass().getSimpleName();
        final StringBuilder sb = new StringBuilder(className + "{");
        sb.append("chatHost=").append(chatHost);
        sb.append('}');
        return sb.toString();
    }
}
