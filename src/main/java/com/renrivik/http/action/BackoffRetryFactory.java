/*
 * Supplies a new BackoffRetry on each create call, as RetryWhenFactory requires.
 */
package com.renrivik.http.action;

import rx.Observable;
import rx.functions.Func1;

public class BackoffRetryFactory implements RetryWhenFactory {
    @Override
    public Func1<Observable<? extends Throwable>, Observable<?>> create() {
        return new BackoffRetry();
    }
}
