/*
 * Carries one reason string, set only by the constructor.
 */
package com.renrivik.http.model;

public class RoomInviteReason {
    final String reason;

    public RoomInviteReason(String reason) {
        this.reason = reason;
    }
}
