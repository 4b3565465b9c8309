package com.renrivik.http.model;

/**
 * Answer to a room message post: the new message's id and time.
 */
public class MessageConfirmation {
    public String id;
    public String timestamp;

    @Override
    public String toString() {
        return "MessageConfirmation{id='" + id + "', timestamp='" + timestamp + "'}";
    }
}
