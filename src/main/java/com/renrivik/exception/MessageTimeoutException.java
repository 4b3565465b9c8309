/*
 * Unchecked exception raised when a message's echo does not arrive in time. It keeps that message
 * so callers can get it back through getFailedMessage.
 */
package com.renrivik.exception;

import com.renrivik.model.RenriVikMessage;

public class MessageTimeoutException extends RuntimeException {
    private RenriVikMessage failedMessage;

    public MessageTimeoutException(RenriVikMessage failedMessage) {
        // The single-argument form supplies the default timeout text.
        this(failedMessage, "Timeout while waiting for a message echo");
    }

    public MessageTimeoutException(RenriVikMessage failedMessage, String message) {
        super(message);
        this.failedMessage = failedMessage;
    }

    public RenriVikMessage getFailedMessage() {
        return failedMessage;
    }
}
