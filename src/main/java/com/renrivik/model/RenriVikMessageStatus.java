/*
 * Pairs each message status with a fixed integer code and turns a code back into its status.
 */
package com.renrivik.model;

public enum RenriVikMessageStatus {

    FAILED(0),
    CONFIRMED(1),
    UNMATCHED_EDIT(2),
    UNCONFIRMED(3);

    private final int value;

    RenriVikMessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RenriVikMessageStatus fromValue(int value) {
        for (RenriVikMessageStatus status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        // Codes outside 0 to 3 fall back to UNCONFIRMED instead of failing, so fromValue(7) gives
        // UNCONFIRMED.
        return UNCONFIRMED;
    }
}
