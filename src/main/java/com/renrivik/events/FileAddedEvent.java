/*
 * Event naming the chat host that a file was added to, by its jid.
 */
package com.renrivik.events;

import com.renrivik.util.JIDUtils;

public class FileAddedEvent extends Event {
    private final String chatHostJid;

    public FileAddedEvent(String chatHostJid) {
        // The jid is passed through JIDUtils.bare once, here, the same call LinkAddedEvent and
        // SyncLeaveEvent make in their constructors.
        this.chatHostJid = JIDUtils.bare(chatHostJid);
    }

    public String getJid() {
        return chatHostJid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FileAddedEvent{");
        sb.append("jid=").append(chatHostJid);
        sb.append('}');
        return sb.toString();
    }

}
