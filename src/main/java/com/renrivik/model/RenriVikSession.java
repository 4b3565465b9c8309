/*
 * Groups a user, token values, an app id, an expiration time, a session type and an active flag
 * into one immutable object made through Builder. newBuilder(copy) starts a builder from an
 * existing session, so a changed session is built as a new object. SessionType gives each session
 * kind an integer code and maps codes back.
 */
package com.renrivik.model;

public class RenriVikSession {
    public final RenriVikUser user;
    public final String refreshToken;
    public final AuthToken authToken;
    public final long addLiveAppId;
    public final String oauth2Token;
    public final long oauthExpirationTime;
    public final SessionType sessionType;
    public final boolean isActive;

    /**
     * Copies each builder field once, so later builder changes do not affect a session that was
     * already built.
     */
    private RenriVikSession(RenriVikSession.Builder builder) {
        this.user = builder.user;
        this.refreshToken = builder.refreshToken;
        this.authToken = builder.authToken;
        this.addLiveAppId = builder.addLiveAppId;
        this.oauth2Token = builder.oauth2Token;
        // The builder keeps this value in a field named oauthExpirationToken; the
        // oauthExpirationTime setter and this line connect the two names.
        this.oauthExpirationTime = builder.oauthExpirationToken;
        this.sessionType = builder.sessionType;
        this.isActive = builder.isActive;
    }

    public static RenriVikSession.Builder newBuilder() {
        return new RenriVikSession.Builder();
    }

    public static RenriVikSession.Builder newBuilder(RenriVikSession copy) {
        // A null copy yields an empty builder: null references, zero numbers, false isActive and a
        // null sessionType, not UNKNOWN.
        if(copy == null) {
            return new RenriVikSession.Builder();
        } else {
            RenriVikSession.Builder builder = new RenriVikSession.Builder();
            builder.user = copy.user;
            builder.refreshToken = copy.refreshToken;
            builder.authToken = copy.authToken;
            builder.addLiveAppId = copy.addLiveAppId;
            builder.oauth2Token = copy.oauth2Token;
            builder.oauthExpirationToken = copy.oauthExpirationTime;
            builder.sessionType = copy.sessionType;
            builder.isActive = copy.isActive;
            return builder;
        }
    }

    public String toString() {
        return "RenriVikSession{user=" + this.user + ", refreshToken=\'" + this.refreshToken + '\'' + ", authToken=" + this.authToken + ", addLiveAppId=" + this.addLiveAppId + ", oauth2Token=\'" + this.oauth2Token + '\'' + ", oauthExpirationTime=" + this.oauthExpirationTime + ", sessionType=" + this.sessionType + ", isActive=" + this.isActive + '}';
    }

    public static enum SessionType {
        /**
         * Codes are given explicitly rather than taken from ordinals, so SERVER_OAUTH is 3
         * wherever it sits in the list.
         */
        CLOUD(0), SERVER(1), UNKNOWN(2), SERVER_OAUTH(3);

        public final int value;

        private SessionType(int value) {
            this.value = value;
        }

        /**
         * Searches the four constants in order. Any code without a match, such as 7 or -1, returns
         * UNKNOWN.
         */
        public static RenriVikSession.SessionType from(int value) {
            SessionType[] types = values();
            SessionType[] reversedTypes = types;
            int length = types.length;

            for(int index = 0; index < length; ++index) {
                SessionType type = reversedTypes[index];
                if(type.value == value) {
                    return type;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * Every setter returns the same builder for chaining. build can be called more than once, and
     * each call produces a separate session from the current values.
     */
    public static final class Builder {
        private RenriVikUser user;
        private String refreshToken;
        private AuthToken authToken;
        private long addLiveAppId;
        private String oauth2Token;
        private long oauthExpirationToken;
        private SessionType sessionType;
        private boolean isActive;

        private Builder() {
        }

        public RenriVikSession.Builder user(RenriVikUser val) {
            this.user = val;
            return this;
        }

        public RenriVikSession.Builder refreshToken(String val) {
            this.refreshToken = val;
            return this;
        }

        public RenriVikSession.Builder authToken(AuthToken val) {
            this.authToken = val;
            return this;
        }

        public RenriVikSession.Builder addLiveAppId(long val) {
            this.addLiveAppId = val;
            return this;
        }

        public RenriVikSession.Builder oauth2Token(String val) {
            this.oauth2Token = val;
            return this;
        }

        public RenriVikSession.Builder oauthExpirationTime(long val) {
            this.oauthExpirationToken = val;
            return this;
        }

        public RenriVikSession.Builder sessionType(SessionType val) {
            this.sessionType = val;
            return this;
        }

        public RenriVikSession.Builder isActive(boolean val) {
            this.isActive = val;
            return this;
        }

        public RenriVikSession build() {
            return new RenriVikSession(this);
        }
    }
}
