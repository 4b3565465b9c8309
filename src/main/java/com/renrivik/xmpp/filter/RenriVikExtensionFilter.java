/*
 * A packet filter for listeners and collectors that want only packets carrying RenriVikExtension.
 */
package com.renrivik.xmpp.filter;

import com.renrivik.extensions.RenriVikExtension;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts packets carrying RenriVik data, in either of its two namespaces.
 */
public class RenriVikExtensionFilter implements PacketFilter {
    @Override
    public boolean accept(Packet packet) {
        // A missing extension, or one not parsed as RenriVikExtension, fails the instanceof check.
        return packet.getExtension(RenriVikExtension.ELEMENT_NAME, RenriVikExtension.NAMESPACE) instanceof RenriVikExtension
                || packet.getExtension(RenriVikExtension.ELEMENT_NAME, RenriVikExtension.MUC_NAMESPACE) instanceof RenriVikExtension;
    }
}
