/*
 * Event naming the chat host that a link was added to; the jid passes through JIDUtils.bare once,
 * at construction.
 */
package com.renrivik.events;

import com.renrivik.util.JIDUtils;

public class LinkAddedEvent extends Event {
    private final String chatHostJid;

    public LinkAddedEvent(String jid) {
        this.chatHostJid = JIDUtils.bare(jid);
    }

    public String getChatHostJid() {
        return chatHostJid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LinkAddedEvent{");
        sb.append("chatHostJid=").append(chatHostJid);
        sb.append('}');
        return sb.toString();
    }

}
