package com.atlassian.android.core.analytics.storage;

import com.atlassian.android.core.analytics.model.AnalyticsEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * In-memory FIFO of events waiting to be dispatched. Callers, the dispatch timer and the dispatch
 * executor all use it, so every method is synchronized.
 */
public class AnalyticsEventQueue {
    private final LinkedList<AnalyticsEvent> events = new LinkedList<>();

    public synchronized void addEvent(AnalyticsEvent event) {
        events.addLast(event);
    }

    /**
     * Puts a batch that failed to dispatch back at the head, in its order, for the next try.
     */
    public synchronized void requeueEvents(List<AnalyticsEvent> failed) {
        events.addAll(0, failed);
    }

    /**
     * Removes and returns up to count events from the head, oldest first.
     */
    public synchronized List<AnalyticsEvent> dequeueNextEvents(int count) {
        List<AnalyticsEvent> result = new ArrayList<>();
        while (result.size() < count && !events.isEmpty()) {
            result.add(events.removeFirst());
        }
        return result;
    }

    public synchronized int storedEventCount() {
        return events.size();
    }
}
