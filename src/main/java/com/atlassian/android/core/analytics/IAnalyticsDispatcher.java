package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsRequest;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsResult;

/**
 * Sends one batch of events. A null result means the batch did not get through.
 */
public interface IAnalyticsDispatcher {
    AnalyticsDispatchEventsResult dispatchEvent(AnalyticsDispatchEventsRequest analyticsDispatchEventsRequest);
}
