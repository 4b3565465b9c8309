/*
 * Runs a deferred source through BackoffRetry on virtual time: each subscription counts an attempt
 * and takes the next queued error, answering "ok" once none are left. Moving the TestScheduler
 * shows when, and how often, retries happen.
 */
package com.renrivik.http.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import rx.Observable;
import rx.functions.Func0;
import rx.observers.TestSubscriber;
import rx.schedulers.TestScheduler;

/**
 * The retry rules every REST call goes through: a 429 waits for the server's reset time, other
 * transient errors back off at most three times, and the rest fail at once.
 */
@RunWith(RobolectricTestRunner.class)
public class BackoffRetryTest {
    /**
     * Virtual time: retry delays pass only when the test advances this scheduler, so nothing waits
     * in real time.
     */
    private final TestScheduler time = new TestScheduler();
    /**
     * Counts every subscription to the source, which equals the first try plus each retry.
     */
    private final AtomicInteger attempts = new AtomicInteger();

    @Test
    public void aRateLimitedCallWaitsUntilTheResetTimeAndSomeSlop() {
        // Reset 10 s after the response's Date, plus 5 s of slop.
        TestSubscriber<String> result = run(rateLimited("Sun, 09 Sep 2001 01:46:40 GMT", "1000000010"));

        // The reset minus the Date is 10 s, plus 5 s gives 15000 ms: at 14999 ms no retry yet, at
        // 15000 ms the second attempt succeeds.
        time.advanceTimeBy(14999, TimeUnit.MILLISECONDS);
        assertEquals(1, attempts.get());
        time.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertEquals(2, attempts.get());
        result.assertValue("ok");
    }

    @Test
    public void serverErrorsBackOffThreeTimesAndClientErrorsFailAtOnce() {
        // Four 503s: the first try plus three retries uses all four, so the last 503 reaches the
        // subscriber.
        TestSubscriber<String> unavailable = run(error(503), error(503), error(503), error(503));
        time.advanceTimeBy(1, TimeUnit.HOURS);
        assertEquals(4, attempts.get());
        assertEquals(503, ((RetrofitError) unavailable.getOnErrorEvents().get(0)).getResponse().getStatus());

        attempts.set(0);
        TestSubscriber<String> missing = run(error(404));
        // A 404 is not retried; the first attempt is the only one, without advancing time.
        assertEquals(1, attempts.get());
        assertTrue(missing.getOnErrorEvents().get(0) instanceof RetrofitError);
    }

    /** Subscribes to a call that fails with the given errors in turn and then answers "ok". */
    private TestSubscriber<String> run(final RetrofitError... errors) {
        final List<RetrofitError> failures = new ArrayList<>(Arrays.asList(errors));
        BackoffRetry retry = new BackoffRetry();
        // The retry's timers run on the test scheduler instead of a real one.
        retry.timerScheduler = time;
        TestSubscriber<String> subscriber = new TestSubscriber<>();
        // defer rebuilds the source on each resubscription, so every retry is a fresh attempt
        // taking the next error in order.
        Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                attempts.incrementAndGet();
                return failures.isEmpty() ? Observable.just("ok") : Observable.<String>error(failures.remove(0));
            }
        }).retryWhen(retry).subscribe(subscriber);
        return subscriber;
    }

    private static RetrofitError rateLimited(String date, String reset) {
        // A 429 whose headers give the response time as an HTTP date and the reset as epoch
        // seconds.
        return RetrofitError.httpError("https://api.example/v2/room", new Response("https://api.example/v2/room", 429, "Too Many Requests",
                Arrays.asList(new Header("Date", date), new Header("X-RateLimit-Reset", reset)), null), null, null);
    }

    private static RetrofitError error(int status) {
        return RetrofitError.httpError("https://api.example/v2/room", new Response("https://api.example/v2/room", status, "",
                Collections.<Header>emptyList(), null), null, null);
    }
}
