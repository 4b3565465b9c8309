/*
 * Event describing a disconnect by a free-form message and a DisconnectType; each type constant
 * pairs a reconnect flag with a user-facing description.
 */
package com.renrivik.events;

public class DisconnectedEvent extends Event {

    /**
     * TIMEOUT is the only one of the six constants with useReconnect set, so usesReconnect returns
     * true for timeouts alone and false for every other type.
     */
    public static enum DisconnectType {
        UNEXPECTED(false, "Connection lost"), MANUAL(false, "Disconnected"), TIMEOUT(true, "Connection timed out"),
        BAD_CREDENTIALS(false, "Login failed"), POLICY_VIOLATION(false, "Account temporarily blocked"),
        RESOURCE_CONSTRAINT(false, "Server too busy.");

        private final boolean useReconnect;
        private final String description;

        DisconnectType(boolean useReconnect, String description) {
            this.useReconnect = useReconnect;
            this.description = description;
        }

        public boolean usesReconnect() {
            return useReconnect;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * This free-form text is kept apart from the type's fixed description; the constructor checks
     * neither value, so both message and type may be null.
     */
    private final String message;
    private final DisconnectType type;

    public DisconnectType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public DisconnectedEvent(String message, DisconnectType type) {
        this.message = message;
        this.type = type;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DisconnectedEvent{");
        sb.append("type=").append(type);
        sb.append(", message='").append(message).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
