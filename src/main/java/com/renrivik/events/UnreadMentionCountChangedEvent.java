package com.renrivik.events;

/**
 * Event naming, by jid, the chat whose unread mention count changed; it carries only the jid,
 * stored as given, not the count itself.
 */
public class UnreadMentionCountChangedEvent extends Event {
    private final String jid;

    public UnreadMentionCountChangedEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UnreadMentionCountChangedEvent{");
        sb.append("jid='").append(jid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
