/*
 * Static helpers for the OAuth2 flow: testing a URL's scheme case-insensitively and making random
 * state values.
 */
package com.atlassian.id.oauth2.util;

import android.net.Uri;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class AIDAuthUtils {

    public static final int OAUTH2_STATE_NUM_OF_BITS = 130;
    public static final int OAUTH2_STATE_TO_STRING_RADIX = 32;

    private AIDAuthUtils() {

    }

    public static boolean isAuthorizationUrl(final String url, final String urlScheme) {
        return Uri.parse(url).getScheme().equalsIgnoreCase(urlScheme);
    }

    public static String generateOAuth2OpenIDState() {
        // 130 random bits printed in base 32 give at most 26 characters, as each base-32 digit
        // carries 5 bits.
        return new BigInteger(OAUTH2_STATE_NUM_OF_BITS, new SecureRandom()).toString(OAUTH2_STATE_TO_STRING_RADIX);
    }
}
