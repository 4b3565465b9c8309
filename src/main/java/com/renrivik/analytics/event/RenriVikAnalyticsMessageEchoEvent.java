/*
 * Immutable analytics event of type PERF_MESSAGE_ECHO that records a chat id and a measured time.
 */
package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;

public class RenriVikAnalyticsMessageEchoEvent extends RenriVikAnalyticsEvent {
    public final String chatId;
    public final long probes;

    public RenriVikAnalyticsMessageEchoEvent(long timeInNanoSeconds, String chatId) {
        super(RenriVikAnalyticsEventType.PERF_MESSAGE_ECHO);
        // The nanosecond time is stored in the field named probes.
        this.probes = timeInNanoSeconds;
        this.chatId = chatId;
    }
}
