package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.bcrypt.BcryptHashStore;
import com.atlassian.android.core.analytics.bcrypt.DefaultBcryptHashStore;

import java.util.concurrent.TimeUnit;

/**
 * Settings of an AnalyticsManager: where batches go, how big they are and how often the timer
 * sends what is waiting. Events are POSTed to apiUrl + eventsEndPoint; apiUrl has no default and
 * comes from the app's settings.
 */
public class AnalyticsConfig {
    private final String apiUrl;
    private final String eventsEndPoint;
    private final int dispatchBatchSize;
    private final long delayInterval;
    private final long dispatchInterval;
    private final long eyeballEventDelay;
    private final BcryptHashStore hashStore;

    private AnalyticsConfig(Builder builder) {
        this.apiUrl = builder.apiUrl;
        this.eventsEndPoint = builder.eventsEndPoint;
        this.dispatchBatchSize = builder.dispatchBatchSize;
        this.delayInterval = builder.dispatchInterval;
        this.dispatchInterval = builder.dispatchInterval;
        this.eyeballEventDelay = builder.eyeballEventDelay;
        this.hashStore = builder.hashStore;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getEventsEndPoint() {
        return eventsEndPoint;
    }

    public int getDispatchBatchSize() {
        return dispatchBatchSize;
    }

    /**
     * Milliseconds from (re)starting the dispatch timer to its first tick.
     */
    public long getDelayInterval() {
        return delayInterval;
    }

    /**
     * Milliseconds between the timer's ticks.
     */
    public long getDispatchInterval() {
        return dispatchInterval;
    }

    /**
     * Minimum milliseconds between two eyeball events.
     */
    public long getEyeballEventDelay() {
        return eyeballEventDelay;
    }

    public BcryptHashStore getHashStore() {
        return hashStore;
    }

    public static class Builder {
        private String apiUrl;
        private String eventsEndPoint = "/analytics/events";
        private int dispatchBatchSize = 10;
        private long dispatchInterval = TimeUnit.SECONDS.toMillis(30);
        private long eyeballEventDelay = TimeUnit.DAYS.toMillis(1);
        private BcryptHashStore hashStore = new DefaultBcryptHashStore();

        public Builder apiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
            return this;
        }

        public Builder dispatchBatchSize(int dispatchBatchSize) {
            this.dispatchBatchSize = dispatchBatchSize;
            return this;
        }

        /**
         * Sets both the timer's first delay and its period.
         */
        public Builder dispatchInterval(long millis) {
            this.dispatchInterval = millis;
            return this;
        }

        public AnalyticsConfig build() {
            return new AnalyticsConfig(this);
        }
    }
}
