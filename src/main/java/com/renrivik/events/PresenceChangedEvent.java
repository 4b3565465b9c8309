/*
 * Event wrapping a Smack Presence and computing the bare address of its sender once, at
 * construction.
 */
package com.renrivik.events;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class PresenceChangedEvent extends Event {

    private final Presence presence;
    private final String bareJid;

    public PresenceChangedEvent(Presence pres) {
        presence = pres;
        // A presence with no from address gives a null bareJid; otherwise parseBareAddress drops
        // the resource, so user@host/phone becomes user@host.
        if (pres.getFrom() != null) {
            bareJid = StringUtils.parseBareAddress(pres.getFrom());
        } else {
            bareJid = null;
        }
    }

    public Presence getPresence() {
        return presence;
    }

    public String getBareJid() {
        return bareJid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PresenceChangedEvent{");
        sb.append("presence=").append(presence);
        sb.append(", bareJid='").append(bareJid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
