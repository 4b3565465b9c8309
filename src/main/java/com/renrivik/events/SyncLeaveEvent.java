package com.renrivik.events;

import com.renrivik.util.JIDUtils;

/**
 * Event carrying one jid; although the constructor's parameter is named bareJid, the value is
 * still passed through JIDUtils.bare before it is stored.
 */
public class SyncLeaveEvent extends Event {
    private final String jid;

    public SyncLeaveEvent(String bareJid) {
        this.jid = JIDUtils.bare(bareJid);
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SyncLeaveEvent{");
        sb.append("jid=").append(jid);
        sb.append('}');
        return sb.toString();
    }
}
