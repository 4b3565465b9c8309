package com.renrivik.events;

/**
 * Event carrying the jid chosen as a share target, stored as given, without the JIDUtils.bare call
 * that FileAddedEvent makes.
 */
public class ShareTargetSelectedEvent extends Event {
    private final String jid;

    public ShareTargetSelectedEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ShareTargetSelectedEvent{");
        sb.append("jid='").append(jid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
