package com.renrivik.events;

import com.renrivik.model.ChatHost;

/**
 * Event carrying a ChatHost without extending ChatHostEvent; its host can also be replaced after
 * construction.
 */
public class HtmlReadyEvent extends Event {

    private ChatHost chatHost;

    public HtmlReadyEvent(ChatHost chatHost) {
        this.chatHost = chatHost;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }

    /**
     * Replaces the host on this instance, so getChatHost and toString reflect whichever value was
     * set last.
     */
    public void setChatHost(ChatHost chatHost) {
        this.chatHost = chatHost;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HtmlReadyEvent{");
        sb.append("chatHost=").append(chatHost);
        sb.append('}');
        return sb.toString();
    }
}
