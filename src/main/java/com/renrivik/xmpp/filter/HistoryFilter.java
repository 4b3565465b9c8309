/*
 * Picks out one contact's history. accept() turns each Message's microsecond timestamp into
 * milliseconds and passes it only if that time is before the cutoff and the sender's bare JID
 * matches. Any other packet class is rejected, and a timestamp that throws NumberFormatException
 * is logged and rejected.
 */
package com.renrivik.xmpp.filter;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.util.JIDUtils;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts messages from the given jid whose timestamp is before the given time.
 */
public class HistoryFilter implements PacketFilter {
    private static final String TAG = HistoryFilter.class.getSimpleName();
    private long beforeTime;
    private String jid;

    public HistoryFilter(long beforeTime, String jid) {
        this.beforeTime = beforeTime;
        // The JID is stored in bare form so that a resource part on either side doesn't stop the
        // equals() match in accept().
        this.jid = JIDUtils.bare(jid);
    }

    @Override
    public boolean accept(Packet packet) {
        Class packetClass = packet.getClass();
        if (packetClass == Message.class) {
            Message message = (Message) packet;
            String timeWithMicros = null;
            try {
                timeWithMicros = message.getTimestampWithMicroseconds();
                long messageTime = getTimeFromMicrosString(timeWithMicros);
                return (messageTime < beforeTime && JIDUtils.bare(packet.getFrom()).equals(jid));
            } catch (NumberFormatException e) {
                Sawyer.d(TAG, "Failed to parse time string: %s", timeWithMicros);
            }
        }
        return false;
    }

    /**
     * Parses a text string from an XMPP packet into a long, representing time
     */
    public static long getTimeFromMicrosString(String microsString) throws NumberFormatException {
        // Removing the dot turns seconds with microseconds into whole microseconds. For example,
        // 1400000000.123456 becomes 1400000000123456, which divided by 1000 gives
        // 1400000000123.456 and is cut down to 1400000000123 ms.
        String normalizedMicros = StringUtils.replace(microsString, ".", "");
        double millis = (Double.parseDouble(normalizedMicros) / 1000d);
        return (long) millis;
    }
}
