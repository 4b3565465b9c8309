/*
 * Accepts a packet only when it is a Message with non-empty from and to addresses and a type, and
 * with an empty or null subject.
 */
package com.renrivik.xmpp.filter;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class ClearTopicFilter implements PacketFilter {
    @Override
    public boolean accept(Packet packet) {
        // The == comparison rejects subclasses of Message, which an instanceof test would let
        // through.
        Class packetClass = packet.getClass();
        return (
                packetClass == Message.class &&
                        !StringUtils.isEmpty(packet.getFrom()) &&
                        !StringUtils.isEmpty(packet.getTo()) &&
                        !StringUtils.isEmpty(((Message) packet).getType().name()) &&
                        StringUtils.isEmpty(((Message) packet).getSubject())
        );
    }
}
