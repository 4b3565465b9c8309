/*
 * Carries an API failure's numeric code and error type alongside the message, and as an Error
 * subclass it is unchecked.
 */
package com.renrivik.model;

/**
 * Exception representing an API error.
 */
public class CoralApiError extends Error {
    private final int code;
    private final String errorType;

    public CoralApiError(int code, String message, String errorType) {
        super(message);
        this.code = code;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        // Code 404, type "not_found" and message "gone" print as "Code 404: not_found - gone".
        return String.format("Code %d: %s - %s", code, errorType, getMessage());
    }
}
