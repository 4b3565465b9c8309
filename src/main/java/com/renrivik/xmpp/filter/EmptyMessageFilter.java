/*
 * Used as a Smack PacketFilter. accept() matches only packets whose runtime class is exactly
 * Message, so subclasses are rejected.
 */
package com.renrivik.xmpp.filter;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts messages that have no body, no subject and no message correction extension.
 */
public class EmptyMessageFilter implements PacketFilter {
    @Override
    public boolean accept(Packet packet) {
    Class packetClass = packet.getClass();
        return (packetClass == Message.class
                && StringUtils.isEmpty(((Message)packet).getBody())
                && StringUtils.isEmpty(((Message)packet).getSubject())
                && packet.getExtension("replace", "urn:xmpp:message-correct:0") == null);
    }
}
