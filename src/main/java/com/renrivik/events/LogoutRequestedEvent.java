/*
 * Event requesting logout, built either from a token alone or from an error, a disconnect type, a
 * token and a notify flag.
 */
package com.renrivik.events;

public class LogoutRequestedEvent extends Event {

    private final String error;
    private final DisconnectedEvent.DisconnectType disconnectionType;
    private final boolean shouldNotifyUser;

    private String token;

    /**
     * Token-only form: error and disconnectionType stay null and shouldNotifyUser is false, so a
     * null error marks a plain logout.
     */
    public LogoutRequestedEvent(String token) {
        this.error = null;
        this.disconnectionType = null;
        this.token = token;
        this.shouldNotifyUser = false;
    }

    public LogoutRequestedEvent(String errorDescription, DisconnectedEvent.DisconnectType disconnectionType,
                                String token, boolean shouldNotifyUser) {
        // The error form needs both error and type: if either is null it throws
        // IllegalArgumentException, while token may still be null.
        if (errorDescription == null || disconnectionType == null) {
            throw new IllegalArgumentException("error or disconnectionType cannot be null!");
        }
        this.error = errorDescription;
        this.disconnectionType = disconnectionType;
        this.token = token;
        this.shouldNotifyUser = shouldNotifyUser;
    }

    public String getToken() {
        return token;
    }

    public String getError() {
        return error;
    }

    public DisconnectedEvent.DisconnectType getDisconnectionType() {
        return disconnectionType;
    }

    public boolean shouldNotifyUser() {
        return shouldNotifyUser;
    }
}
