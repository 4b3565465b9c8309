/*
 * Interface that callers use to record analytics events by name.
 */
package com.atlassian.android.core.analytics;

public interface IAnalyticsManager {
    void trackEvent(String eventName);

    void forceTrackEvent(String eventName);
}
