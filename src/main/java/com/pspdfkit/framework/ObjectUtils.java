/*
 * Static helpers that strip characters a PDF text cannot hold, compare possibly-null objects and
 * join strings. needsFiltering and filterText share the one test in isFiltered, so a text for
 * which needsFiltering returns false comes out of filterText unchanged.
 */
package com.pspdfkit.framework;

/**
 * Text cleaning for free text input: the PDF's text can hold no control or surrogate characters.
 * Null-safe equality and joining.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Stops at the first filtered character. The text must not be null, since length() is called
     * on it.
     */
    public static boolean needsFiltering(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (isFiltered(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String filterText(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!isFiltered(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private static boolean isFiltered(char c) {
        // Every surrogate half is dropped, so a character outside the Basic Multilingual Plane is
        // removed whole. ISO controls are dropped too, except newline and tab, so a carriage
        // return is removed.
        return Character.isSurrogate(c) || (Character.isISOControl(c) && c != '\n' && c != '\t');
    }

    public static boolean areEqual(Object a, Object b) {
        // Two nulls are equal, and a null against a non-null is not. Otherwise a's equals decides.
        return a == null ? b == null : a.equals(b);
    }

    /** Joins the non-empty parts with the separator. */
    public static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Skipped parts never add a separator, so nothing leads or trails. For example,
            // join(", ", "a", null, "", "b") gives "a, b".
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
