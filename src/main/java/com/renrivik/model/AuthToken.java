package com.renrivik.model;

import com.renrivik.util.time.DateUtils;

/**
 * Model object representing the auth token returned by
 * the renrivik api.
 */
public class AuthToken {

    /**
     * 1000 * 60 * 60 * 5 = 18,000,000 ms.
     */
    private static final long CLOSE_TO_EXPIRATION_THRESHOLD = 1000l * 60l * 60l * 5l; // 5 hours

    /** The token to be used for auth against the renrivik api. */
    public final String token;

    /** The expiration of the token. */
    public final long expiration;

    private AuthToken(Builder builder) {
        token = builder.token;
        expiration = builder.expiration;
    }

    public static AuthToken.Builder newBuilder() {
        return new AuthToken.Builder();
    }

    public static AuthToken.Builder newBuilder(AuthToken copy) {
        AuthToken.Builder builder;
        // A null copy gives an empty builder instead of throwing.
        if (copy == null) {
            builder = new AuthToken.Builder();
        } else {
            builder = new AuthToken.Builder();
            builder.token = copy.token;
            builder.expiration = copy.expiration;
        }
        return builder;
    }

    /**
     * Returns true if the token is within 5 hours of expiring.
     */
    public boolean isCloseToExpiration() {
        // expiration is compared as epoch millis. A token expiring 4 hours from now (14,400,000
        // ms) counts as close; one 6 hours away does not.
        return System.currentTimeMillis() + CLOSE_TO_EXPIRATION_THRESHOLD > expiration;
    }

    /**
     * Returns the format of this expiration to use
     * when generating cookies.
     */
    public String getExpirationCookieFormat() {
        return DateUtils.cookieExpirationFormat(expiration);
    }

    @Override
    public String toString() {
        return "AuthToken{" +
                "token='" + token + '\'' +
                ", expiration=" + expiration +
                '}';
    }

    /**
     * Unset fields stay null and 0; an expiration of 0 makes isCloseToExpiration always true.
     */
    public static final class Builder {
        private String token;
        private long expiration;

        private Builder() {
        }

        public Builder token(String val) {
            token = val;
            return this;
        }

        public Builder expiration(long val) {
            expiration = val;
            return this;
        }

        public AuthToken build() {
            return new AuthToken(this);
        }
    }
}
