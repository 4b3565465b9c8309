package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsContext;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;

/**
 * Builds the event that an AnalyticsManager tracks for an event name.
 *
 * @param <T> The context type the events are built from.
 */
public interface AnalyticsEventFactory<T extends AnalyticsContext> {
    AnalyticsEvent getEventInstance(String eventName, T context);
}
