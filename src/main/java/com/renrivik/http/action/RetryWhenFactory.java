package com.renrivik.http.action;

import rx.Observable;
import rx.functions.Func1;

/**
 * Makes a fresh retryWhen function for each request, so retry state is never shared.
 */
public interface RetryWhenFactory {
    Func1<Observable<? extends Throwable>, Observable<?>> create();
}
