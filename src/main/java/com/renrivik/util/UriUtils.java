package com.renrivik.util;

import android.net.Uri;

import java.util.Locale;

/**
 * Utility methods for working with {@link Uri}s
 */
public class UriUtils {

    /**
     * Normalize the scheme portion of a {@link Uri} to be lowercase
     * @param uri uri to normalize
     * @return uri with a lowercase scheme
     */
    public static Uri normalizeScheme(Uri uri) {
        String scheme = uri.getScheme();

        if (scheme != null) {
            // Locale.ROOT keeps the result independent of the device locale, such as Turkish
            // dotted and dotless i rules.
            String lowerScheme = scheme.toLowerCase(Locale.ROOT);
            // Rebuilds only when the case differs, so a lowercase or schemeless uri comes back as
            // the same instance. uri must not be null.
            if (!scheme.equals(lowerScheme)) {
                uri = uri.buildUpon().scheme(lowerScheme).build();
            }
        }
        return uri;
    }

    /**
     * Returns true if two {@code Uri} instances are equal, or if both are
     * {@code null}.
     *
     * @param a a {@code Uri} or {@code null}
     * @param b another {@code Uri} or {@code null}
     * @return true if the {@code Uri} instances are equal or both are {@code null}
     */
    public static boolean equals(Uri a, Uri b) {
        if (a == b) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return a.equals(b);
        }
    }
}
