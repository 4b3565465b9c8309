/*
 * Sorts Smack packets by the stamp in their urn:xmpp:delay extension, either oldest first or
 * newest first. PacketReverseComparator gives the exact opposite of PacketComparator, packets
 * without a stamp included.
 */
package com.renrivik;

import com.renrivik.extensions.DetailedDelayInformation;

import java.util.Comparator;
import java.util.Date;

import org.jivesoftware.smack.packet.Packet;

public class PacketComparators {

    public static class PacketReverseComparator implements Comparator<Packet> {
        @Override
        public int compare(Packet m1, Packet m2) {
            // The extension registered for this namespace must be a DetailedDelayInformation, or
            // the cast throws ClassCastException.
            DetailedDelayInformation delay1 = (DetailedDelayInformation)m1.getExtension("urn:xmpp:delay");

            Date d1 = delay1 != null ? delay1.getStamp() : null;
            DetailedDelayInformation delay2 = (DetailedDelayInformation)m2.getExtension("urn:xmpp:delay");
            Date d2 = delay2 != null ? delay2.getStamp() : null;

            // When both packets have a stamp, d2.compareTo(d1) puts later stamps first. A lone
            // missing stamp on m1 returns -1, so unstamped packets come first. Two unstamped
            // packets compare equal.
            return d1 != null && d2 != null ? d2.compareTo(d1): d1 == null && d2 == null ? 0 : d1 == null ? -1 : 1;
        }
    }
    public static class PacketComparator implements Comparator<Packet> {
        @Override
        public int compare(Packet m1, Packet m2) {
            DetailedDelayInformation delay1 = (DetailedDelayInformation)m1.getExtension("urn:xmpp:delay");

            Date d1 = delay1 != null ? delay1.getStamp() : null;
            DetailedDelayInformation delay2 = (DetailedDelayInformation)m2.getExtension("urn:xmpp:delay");
            Date d2 = delay2 != null ? delay2.getStamp() : null;

            // Sorts ascending by stamp. An unstamped m1 returns 1, so unstamped packets go after
            // every stamped one.
            return d1 != null && d2 != null ? d1.compareTo(d2): d1 == null && d2 == null ? 0 : d1 == null ? 1 : -1;
        }
    }
}
