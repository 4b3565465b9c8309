/*
 * Event carrying the jid that became current; the value is stored as given, may be null, and
 * toString prints it in quotes.
 */
package com.renrivik.events;

public class CurrentJidChangedEvent extends Event {

    private final String jid;

    public CurrentJidChangedEvent(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CurrentJidChangedEvent{");
        sb.append("jid='").append(jid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
