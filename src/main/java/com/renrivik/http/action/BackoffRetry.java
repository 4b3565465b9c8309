/*
 * Supplies an RxJava retryWhen handler for Retrofit calls: each failure from the attempts stream
 * becomes either a timer, which resubscribes after a delay, or an error, which ends retrying. A
 * rate-limited response waits for the server's expiry time and clears the retry count. Other
 * retryable errors take growing delays from a BackoffDelayGenerator, for at most three attempts.
 * The retryCount and the generator are instance state shared by every failure this instance sees,
 * and both are cleared whenever a failure is not retried.
 */
package com.renrivik.http.action;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.http.util.BackoffDelayGenerator;
import com.renrivik.http.util.RetrofitErrorUtility;

import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BackoffRetry implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private static final String TAG = BackoffRetry.class.getSimpleName();

    private static final int INITIAL_RETRY_INTERVAL = 1000;
    private static final int MAX_RETRY_INTERVAL = 5 * 60 * 1000; // 5 minutes

    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Sentinel meaning "do not retry"; any negative delay ends retrying with the original error.
     */
    private static final int INVALID_DELAY = -1;

    /**
     * Number of backoff delays handed out since the last reset, never above MAX_RETRY_COUNT.
     */
    private int retryCount = 0;

    private final BackoffDelayGenerator generator;

    /**
     * Scheduler the retry timer runs on; it is the computation scheduler unless replaced after
     * construction.
     */
    Scheduler timerScheduler;
    RetrofitErrorUtility errorUtility;

    public BackoffRetry() {
        this(INITIAL_RETRY_INTERVAL, MAX_RETRY_INTERVAL);
    }

    public BackoffRetry(int initialRetryInterval, int maxRetryInterval) {
        generator = new BackoffDelayGenerator(initialRetryInterval, maxRetryInterval);
        timerScheduler = Schedulers.computation();
        errorUtility = new RetrofitErrorUtility();
    }



    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {

                long nextJitterDelay = INVALID_DELAY;

                if (throwable instanceof RetrofitError) {
                    RetrofitError retrofitError = (RetrofitError) throwable;

                    // A non-negative rate-limit expiry is used as is, whatever the retry count,
                    // and resets the count. For example, an expiry of 30000 waits 30 seconds and
                    // leaves retryCount at 0.
                    if (errorUtility.isRateLimited(retrofitError)) {
                        //It is important to reset the knowledge of previous retries or resets if we're rate limited.
                        nextJitterDelay = errorUtility.getRateLimitExpirationInMillis(retrofitError);

                        if (nextJitterDelay < 0) {
                            //fall back to exponential back off to retry in case of any oddity.
                            nextJitterDelay = getNextJitterDelay();
                        } else {
                          resetRetry();
                        }
                    } else if (errorUtility.shouldRetry(retrofitError)) {
                        nextJitterDelay = getNextJitterDelay();

                    }
                }

                Observable<?> toReturn;
                // A delay of zero still retries, with an immediate timer.
                if (nextJitterDelay >= 0) {
                    Sawyer.d(TAG, "Retrying again in: %d", nextJitterDelay);
                    toReturn = Observable.timer(nextJitterDelay, TimeUnit.MILLISECONDS, timerScheduler);
                } else {
                    // Clears the state so a later failure sequence starts again at the initial
                    // interval with a fresh count.
                    resetRetry();
                    toReturn = Observable.error(throwable);
                }

                return toReturn;

            }
        });
    }

    /**
     * Returns -1 once three delays have been handed out. For example, the fourth retryable failure
     * in a row gets -1, and the caller then emits the error.
     */
    private long getNextJitterDelay() {
        long jitterDelay = INVALID_DELAY;

        if (retryCount < MAX_RETRY_COUNT) {
            retryCount += 1;
            jitterDelay = generator.getNextDelay();
        }
        return jitterDelay;
    }

    private void resetRetry() {
        retryCount = 0;
        generator.reset();
    }
}
