package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.events.Event;

/**
 * An analytics event posted on the event bus; RenriVikAnalytics turns it into a tracked event.
 */
public class RenriVikAnalyticsEvent extends Event {
    public final RenriVikAnalyticsEventType eventType;

    public RenriVikAnalyticsEvent(RenriVikAnalyticsEventType eventType) {
        this.eventType = eventType;
    }
}
