/*
 * Tests batching and retry of the analytics manager through a stub dispatcher that records each
 * batch's event names in a blocking queue. Tests wait for a send with timed polls and treat a null
 * poll as nothing sent.
 */
package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsContext;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsResult;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;
import com.atlassian.android.core.analytics.storage.AnalyticsEventQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private final BlockingQueue<List<String>> sent = new LinkedBlockingQueue<>();
    private final AtomicInteger failures = new AtomicInteger();
    private final AnalyticsContext context = new AnalyticsContext("gid-1", "uid-2", "3.20.001", "RenriVik", "android");
    private AnalyticsManager<AnalyticsContext> manager;

    private void startManager(int batchSize, long interval) {
        IAnalyticsDispatcher dispatcher = request -> {
            List<String> names = new ArrayList<>();
            for (AnalyticsEvent event : request.events) {
                names.add(event.name);
            }
            sent.add(names);
            // Example: with failures at 1, the first dispatch sees 1 and returns null, and the
            // counter drops to 0. The next dispatch returns a result.
            return failures.getAndDecrement() > 0 ? null : new AnalyticsDispatchEventsResult();
        };
        manager = new AnalyticsManager<>(new DefaultAnalyticsEventFactory(), context, dispatcher, null,
                new AnalyticsConfig.Builder().dispatchBatchSize(batchSize).dispatchInterval(interval).build());
    }

    @After
    public void stop() {
        // Stops the manager so its timer does not outlive the test.
        if (manager != null) {
            manager.stop();
        }
    }

    @Test
    public void aFullBatchLeavesAtOnceAndTheRestWaits() throws Exception {
        // A 60-second interval keeps the timer out of this test, so only the batch size causes a
        // send.
        startManager(2, 60000);
        manager.trackEvent("a");
        // One event short of a batch, so nothing is sent.
        assertNull(sent.poll(300, MILLISECONDS));
        manager.trackEvent("b");
        manager.trackEvent("c");
        assertEquals(asList("a", "b"), sent.poll(5, SECONDS));
        // "c" alone is below the batch size and waits.
        assertNull(sent.poll(300, MILLISECONDS));
        // Forcing sends at once, taking the waiting "c" along with "d".
        manager.forceTrackEvent("d");
        assertEquals(asList("c", "d"), sent.poll(5, SECONDS));
    }

    @Test
    public void theTimerSendsASmallBatchAndRetriesItUntilItGoesThrough() throws Exception {
        failures.set(1);
        // A batch size of 10 is never reached, so only the 300 ms timer sends.
        startManager(10, 300);
        manager.trackEvent("a");
        manager.trackEvent("b");
        assertEquals(asList("a", "b"), sent.poll(5, SECONDS));
        // The first dispatch failed, so the same batch is sent again on a later tick.
        assertEquals(asList("a", "b"), sent.poll(5, SECONDS));
        // After the success, more than two intervals pass with nothing left to send.
        assertNull(sent.poll(700, MILLISECONDS));
    }

    @Test
    public void aRequeuedBatchGoesAheadOfNewerEvents() {
        AnalyticsEventQueue queue = new AnalyticsEventQueue();
        for (String name : asList("a", "b", "c")) {
            queue.addEvent(new DefaultAnalyticsEventFactory().getEventInstance(name, context));
        }
        List<AnalyticsEvent> failed = queue.dequeueNextEvents(2);
        // The failed "a" and "b" go back ahead of "c", and the next dequeue empties the queue.
        queue.requeueEvents(failed);
        List<AnalyticsEvent> next = queue.dequeueNextEvents(5);
        assertEquals(asList("a", "b", "c"), asList(next.get(0).name, next.get(1).name, next.get(2).name));
        assertEquals(0, queue.storedEventCount());
    }
}
