/*
 * Body of a private message to a user, holding the text and a notify flag.
 */
package com.renrivik.http.model;

public class UserMessageRequest {
    private final String message;
    private final boolean notify;

    public UserMessageRequest(String message, boolean notify) {
        this.message = message;
        this.notify = notify;
    }
}
