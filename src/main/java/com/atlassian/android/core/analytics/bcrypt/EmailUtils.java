/*
 * Normalizes an email address by lowercasing it and stripping a plus-tag and dots from the local
 * part; it returns null for blank input or for input that "@" does not split into exactly two
 * parts.
 */
package com.atlassian.android.core.analytics.bcrypt;

import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;

public class EmailUtils {
    private static final String TAG = EmailUtils.class.getSimpleName();

    public static String cleanEmail(final String email) {
        if (StringUtils.isBlank(email)) {
            return null;
        }

        if (!email.contains("@")) {
            Sawyer.d(TAG, "email is invalid %s. returning empty string", email);
            return null;
        }

        String[] emailParts = email.toLowerCase().split("@");
        if (emailParts.length != 2) {
            Sawyer.d(TAG, "email is invalid %s. returning empty string", email);
            return null;
        }

        String username = emailParts[0];
        String domain = emailParts[1];

        // Drop any "+tag" suffix and all dots from the local part
        String cleanUsername = StringUtils.remove(StringUtils.substringBefore(username, "+"), ".");

        return cleanUsername + "@" + domain;
    }
}
