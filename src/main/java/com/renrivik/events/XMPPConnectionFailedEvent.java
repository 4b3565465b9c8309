/*
 * Non-sticky event describing a failed connection attempt: an optional exception, an optional
 * message, and whether a reconnect is pending.
 */
package com.renrivik.events;

public class XMPPConnectionFailedEvent extends Event {

    private final Exception exception;
    private final String message;
    private final boolean reconnectPending;

    /**
     * Message-only form. getException returns null for events built this way.
     */
    public XMPPConnectionFailedEvent(String msg, boolean reconnectPending){
        this(null, msg, reconnectPending);
    }

    /**
     * Exception-only form. getMessage returns null, and toString prints message='null'.
     */
    public XMPPConnectionFailedEvent(Exception e, boolean reconnectPending){
        this(e, null, reconnectPending);
    }

    /**
     * Either cause may be set or left null; nothing checks that at least one is present.
     */
    public XMPPConnectionFailedEvent(Exception e, String msg, boolean reconnectPending){
        this.exception = e;
        this.message = msg;
        this.reconnectPending = reconnectPending;
    }

    public String getMessage(){
        return this.message;
    }

    public Exception getException(){
        return exception;
    }

    public boolean isReconnectPending() {
        return reconnectPending;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("XMPPConnectionFailedEvent{");
        sb.append("message='").append(message).append('\'');
        sb.append(", reconnectPending=").append(reconnectPending);
        sb.append(", exception=").append(exception);
        sb.append('}');
        return sb.toString();
    }
}
