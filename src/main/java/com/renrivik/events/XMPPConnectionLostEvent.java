package com.renrivik.events;

/**
 * The exception is null when the connection was closed without an error.
 */
public class XMPPConnectionLostEvent extends Event {

    private final Exception exception;

    public XMPPConnectionLostEvent() {
        this(null);
    }

    public XMPPConnectionLostEvent(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "XMPPConnectionLostEvent{exception=" + exception + '}';
    }
}
