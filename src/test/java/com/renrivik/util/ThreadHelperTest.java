/*
 * Checks that ThreadHelper's named serial queue runs tasks one by one while unqueued work runs
 * beside it. Also checks that cancelling a delayed HcBackgroundExecutor task by its tag stops it
 * without stalling its queue.
 */
package com.renrivik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadHelperTest {

    private final ThreadHelper threadHelper = new ThreadHelper();

    @Test
    public void serialWorkRunsOneAtATimeInOrderWhilePlainWorkDoesNotWait() throws Exception {
        // Synchronized because the tasks add to it from different worker threads.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(4);
        threadHelper.submitSerialWork(() -> {
            await(release);
            order.add(1);
            done.countDown();
        }, "queue");
        for (int i = 2; i <= 3; i++) {
            final int n = i;
            threadHelper.submitSerialWork(() -> {
                order.add(n);
                done.countDown();
            }, "queue");
        }
        // The plain task must run while task 1 still blocks "queue": it records 0 first and opens
        // the latch, and then 1, 2 and 3 follow in submission order. Had it waited behind the
        // queue, task 1 would wait out its 5 s and the order would not start with 0.
        threadHelper.submitWork(() -> {
            order.add(0);
            release.countDown();
            done.countDown();
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0, 1, 2, 3), order);
    }

    @Test
    public void cancelledDelayedTaskNeverRunsAndFreesItsQueue() throws Exception {
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch next = new CountDownLatch(1);
        HcBackgroundExecutor.execute(() -> ran.add("cancelled"), "timer", 200, "queue2");
        HcBackgroundExecutor.execute(() -> {
            ran.add("next");
            next.countDown();
        }, "other", 0, "queue2");

        // Cancels by the tag "timer"; the second task on queue2 must still run. The 400 ms sleep
        // leaves time for the cancelled task to appear in ran if it fired anyway.
        HcBackgroundExecutor.cancelAll("timer", false);

        assertTrue(next.await(5, TimeUnit.SECONDS));
        Thread.sleep(400);
        assertEquals(Collections.singletonList("next"), ran);
    }

    private static void await(CountDownLatch latch) {
        try {
            // A bounded wait whose result is ignored; an interrupt is set on the thread again.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
