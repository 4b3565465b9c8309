package com.atlassian.android.core.analytics.bcrypt;

import com.atlassian.android.core.analytics.utils.StringUtils;

import org.mindrot.jbcrypt.BCrypt;

/**
 * Hashes a cleaned email with bcrypt. The instructions read under SALT_CONFIG_KEY are the bcrypt
 * salt (e.g. "$2a$10$" + 22 salt characters), so every client hashes one email to the same value.
 */
public class BcryptAnalyticsEmailHasher {
    static final String SALT_CONFIG_KEY = "email-salt";
    private final HashingInstructionsReader instructionsReader;

    public BcryptAnalyticsEmailHasher(HashingInstructionsReader instructionsReader) {
        this.instructionsReader = instructionsReader;
    }

    /**
     * Returns null for an invalid email or when no salt can be read. A malformed salt throws
     * IllegalArgumentException.
     */
    public String hash(String email) {
        String cleanEmail = EmailUtils.cleanEmail(email);
        if (cleanEmail == null) {
            return null;
        }
        String salt = instructionsReader.readInstructions(SALT_CONFIG_KEY);
        return StringUtils.isBlank(salt) ? null : BCrypt.hashpw(cleanEmail, salt);
    }
}
