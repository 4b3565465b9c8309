/*
 * Unchecked exception whose text is the fixed main-thread prefix followed by the caller's detail;
 * the prefix ends in a space that separates the two.
 */
package com.renrivik.exception;

public class NotOnMainThreadException extends RuntimeException {
    private static final String MESSAGE = "Operation must be run on the main thread. ";

    public NotOnMainThreadException(String detailMessage) {
        super(MESSAGE + detailMessage);
    }
}
