/*
 * Carries the text of one message; the field is set only by the constructor.
 */
package com.renrivik.http.model;

public class MessageRequest {
    private final String message;

    public MessageRequest(String message) {
        this.message = message;
    }
}
