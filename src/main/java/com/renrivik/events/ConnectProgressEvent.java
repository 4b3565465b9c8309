/*
 * Event reporting reconnect progress as the number of seconds left, with a negative sentinel
 * meaning the user must reconnect by hand.
 */
package com.renrivik.events;

public class ConnectProgressEvent extends Event {

    /**
     * Sentinel for secondsLeftToReconnect; any other value, zero included, reads as a countdown.
     */
    public static final int FLAG_MANUAL_RECONNECT_REQUIRED = -1;

    private final int secondsLeftToReconnect;

    public int getSecondsLeftToReconnect() {
        return secondsLeftToReconnect;
    }

    public boolean isManualReconnectRequired() {
        // Exact match against the sentinel: 5 gives false, -1 gives true, and another negative
        // such as -2 gives false.
        return secondsLeftToReconnect == FLAG_MANUAL_RECONNECT_REQUIRED;
    }

    public ConnectProgressEvent(int secondsLeftToReconnect) {
        this.secondsLeftToReconnect = secondsLeftToReconnect;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ConnectProgressEvent{");
        sb.append("secondsLeftToReconnect=").append(secondsLeftToReconnect);
        sb.append('}');
        return sb.toString();
    }

}
