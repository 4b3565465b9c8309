package com.atlassian.id.android.util;

/**
 * Utility methods for checking arguments and variables.
 */
public class AssertionUtils {
    private AssertionUtils() {
    }

    /**
     * Throws an IllegalArgumentException if the passed argument is null or an empty string.
     * @param argument The argument to check.
     * @param message The message to print with the exception.
     * @return The argument is not null, will be returned.
     */
    public static <T> T checkArgument(T argument, Object message) {
        if (argument == null || (argument instanceof String && ((String) argument).isEmpty())){
            // String.valueOf lets a null message through as the text "null" instead of failing
            // again.
            throw new IllegalArgumentException(String.valueOf(message));
        }

        // Returning the argument allows checking and assigning in one statement.
        return argument;
    }

    /**
     * Throws an IllegalStateException if the passed variable is null.
     * @param reference The reference to check.
     * @param message The message to print with the exception.
     * @return The referenced is not null, will be returned.
     */
    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null){
            throw new IllegalStateException(String.valueOf(message));
        }

        return reference;
    }

    /**
     * Throws an IllegalStateException if the passed variable is null or empty string.
     * @param reference The reference to check.
     * @param message The message to print with the exception.
     * @return The referenced is not null, will be returned.
     */
    public static String checkNotEmpty(String reference, String message) {
        if (reference == null || reference.isEmpty()){
            throw new IllegalStateException(String.valueOf(message));
        }

        return reference;
    }
}
