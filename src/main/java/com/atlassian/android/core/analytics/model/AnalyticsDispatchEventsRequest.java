package com.atlassian.android.core.analytics.model;

import java.util.List;

/**
 * One batch of events, sent as the JSON body {"events":[...]}.
 */
public class AnalyticsDispatchEventsRequest {
    public final List<AnalyticsEvent> events;

    public AnalyticsDispatchEventsRequest(List<AnalyticsEvent> events) {
        this.events = events;
    }
}
