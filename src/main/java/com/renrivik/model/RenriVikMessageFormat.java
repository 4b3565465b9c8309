/*
 * Maps message formats to integer codes (HTML 1, TEXT 0) and to lowercase names, falling back to
 * TEXT for any unknown code or name.
 */
package com.renrivik.model;

/**
 * Enum for multiple possible message formats.
 */
public enum RenriVikMessageFormat {

    HTML(1), TEXT(0);

    private final int value;

    RenriVikMessageFormat(int format) {
        value = format;
    }

    public static RenriVikMessageFormat fromValue(int value) {
        for (RenriVikMessageFormat f : RenriVikMessageFormat.values()) {
            if (f.getValue() == value) {
                return f;
            }
        }

        return TEXT;
    }

    public static RenriVikMessageFormat fromValue(String value) {
        // A null value throws NullPointerException in this switch. Names must match exactly, so
        // "HTML" falls back to TEXT.
        switch (value) {
            case "html":
                return HTML;
            case "text":
                return TEXT;
        }

        return TEXT;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Prints the numeric code, so HTML prints as "1", not "html".
        return String.valueOf(this.value);
    }
}
