package com.atlassian.android.core.analytics.model;

/**
 * The server's JSON answer to a batch. No field of it is read: having one means the batch was taken.
 */
public class AnalyticsDispatchEventsResult {
}
