package com.atlassian.id.android.util;

public class StringUtils {

    private StringUtils() { }

    /**
     * Convert a null String to an empty String. All other strings are untouched
     */
    public static String nullToEmpty(String maybeNull) {
        // Non-null input is returned as the same instance.
        return maybeNull == null ? "" : maybeNull;
    }
}
