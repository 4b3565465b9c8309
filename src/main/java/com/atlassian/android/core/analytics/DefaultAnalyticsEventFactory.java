/*
 * Builds an event for any context, using the given identifier as its name and the current
 * wall-clock milliseconds as its server time.
 */
package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsContext;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;

public class DefaultAnalyticsEventFactory implements AnalyticsEventFactory<AnalyticsContext> {
    public AnalyticsEvent getEventInstance(String identifier, AnalyticsContext context) {
        return new AnalyticsEvent.Builder(context).name(identifier).serverTime(System.currentTimeMillis()).build();
    }
}
