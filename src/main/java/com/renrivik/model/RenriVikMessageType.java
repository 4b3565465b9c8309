/*
 * Pairs each message type with an integer code and a lowercase text name, and turns either form
 * back into a type.
 */
package com.renrivik.model;

public enum RenriVikMessageType {
    CHAT(0),
    SYSTEM(1),
    GUEST_ACCESS_ENABLED(2),
    GUEST_ACCESS_DISABLED(3),
    ROOM_TOPIC_CHANGE(4),
    FILE(5);

    private final int value;

    RenriVikMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RenriVikMessageType fromValue(int value) {
        for (RenriVikMessageType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Unknown codes fall back to CHAT, so fromValue(9) gives CHAT.
        return CHAT;
    }

    public static RenriVikMessageType fromValue(String value) {
        // Names match exactly and case-sensitively, so "File" falls to the default CHAT. A null
        // value throws NullPointerException in the string switch.
        switch (value) {
            case "chat":
                return CHAT;
            case "system":
                return SYSTEM;
            case "guest_on":
                return GUEST_ACCESS_ENABLED;
            case "guest_off":
                return GUEST_ACCESS_DISABLED;
            case "topic":
                return ROOM_TOPIC_CHANGE;
            case "file":
                return FILE;
            default:
                return CHAT;
        }
    }
}
