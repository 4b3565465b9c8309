/*
 * Immutable pair of a message id and its time, with a readable toString.
 */
package com.renrivik.model.unreadtracking;

/**
 * The last message read in a chat.
 */
public class MessageValue {
    public final String mid;
    /**
     * Microseconds since the epoch. For example, 1500000000123456 is second 1500000000 plus 123456
     * micros.
     */
    public final long microsEpoch;

    public MessageValue(String mid, long microsEpoch) {
        this.mid = mid;
        this.microsEpoch = microsEpoch;
    }

    @Override
    public String toString() {
        return "MessageValue{mid='" + mid + "', microsEpoch=" + microsEpoch + '}';
    }
}
