/*
 * Immutable analytics event built through a nested Builder seeded from an AnalyticsContext. Setter
 * calls override any seeded value, and build() copies the builder's fields into final fields. A
 * static factory creates the eyeball event, which carries a hashed email under an anonymous user.
 */
package com.atlassian.android.core.analytics.model;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {
    public static final String ANONYMOUS_USER = "-";
    /**
     * Builds a "UserActivity" event stamped with the current device time in milliseconds. The user
     * is forced to the anonymous "-", so the email appears only as its hash, under "emailHash" in
     * properties, next to client "android".
     */
    public static final AnalyticsEvent getEyeballEvent(String hashedEmail, AnalyticsContext hcAnalyticsContext) {
        Map<String, Object> props = new HashMap<>();
        props.put("emailHash", hashedEmail);
        props.put("client", "android");
        AnalyticsEvent event = new AnalyticsEvent.Builder(hcAnalyticsContext)
                                    .anonymousUser()
                                    .name("UserActivity")
                                    .serverTime(System.currentTimeMillis())
                                    .properties(props)
                                    .build();

        return event;
    }
    public final String name;
    public final String server;
    public final long serverTime;
    public final String user;
    public final String product;
    public final String subproduct;
    public final String version;
    public final String session;
    public final String sen;
    public final String sourceIP;
    public final String atlPath;
    /**
     * The properties map is stored as given, not copied, so later changes to the caller's map show
     * through the event.
     */
    public final Map<String, Object> properties;

    /**
     * Private, so events come only from Builder.build(); fields the builder never set stay null,
     * and serverTime stays 0.
     */
    private AnalyticsEvent(Builder builder){
        this.name = builder.name;
        this.user = builder.user;
        this.server = builder.server;
        this.serverTime = builder.serverTime;
        this.product = builder.product;
        this.subproduct = builder.subproduct;
        this.version = builder.version;
        this.session = builder.session;
        this.sen = builder.sen;
        this.sourceIP = builder.sourceIP;
        this.atlPath = builder.atlPath;
        this.properties = builder.properties;
    }

    public static final class Builder {

        private String name;
        private String user;
        private String server;
        private long serverTime;
        private String product;
        private String subproduct;
        private String version;
        private String session;
        private String sen;
        private String sourceIP;
        private String atlPath;
        private Map<String, Object> properties;

        /**
         * Seeds user, server, product, subproduct and version from the context, which must be
         * non-null. Name, serverTime, session, sen, sourceIP, atlPath and properties start unset.
         */
        public Builder(AnalyticsContext analyticsContext){
            this.user = analyticsContext.user;
            this.server = analyticsContext.server;
            this.product = analyticsContext.productName;
            this.subproduct = analyticsContext.subproductName;
            this.version = analyticsContext.clientVersion;
        }

        public Builder name(String val){ this.name = val; return this; }
        public Builder user(String val){ this.user = val; return this; }
        public Builder server(String val){ this.server = val; return this; }
        public Builder serverTime(long val){ this.serverTime = val; return this; }
        public Builder product(String val){ this.product = val; return this; }
        public Builder subproduct(String val){ this.subproduct = val; return this; }
        public Builder version(String val){ this.version = val; return this; }
        public Builder session(String val){ this.session = val; return this; }
        public Builder sen(String val){ this.sen = val; return this; }
        public Builder sourceIP(String val){ this.sourceIP = val; return this; }
        public Builder atlPath(String val){ this.atlPath = val; return this; }
        public Builder properties(Map<String, Object> val){ this.properties = val; return this; }

        /**
         * Overwrites whatever user the context supplied; a later user(...) call replaces it again,
         * since the last call wins.
         */
        public Builder anonymousUser(){ this.user = ANONYMOUS_USER; return this; }

        /**
         * Each call makes a new event from the builder's current values, so one builder can
         * produce several events that share the same properties map.
         */
        public AnalyticsEvent build(){
            return new AnalyticsEvent(this);
        }

    }
}
