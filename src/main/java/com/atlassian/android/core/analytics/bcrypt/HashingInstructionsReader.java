package com.atlassian.android.core.analytics.bcrypt;

/**
 * Reads the hashing instructions stored under a config key; null when there are none.
 */
public interface HashingInstructionsReader {
    String readInstructions(String configKey);
}
