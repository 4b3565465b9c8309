/*
 * Error handler that fits onErrorResumeNext. It logs the throwable at wtf level and replaces the
 * failed stream with one default value, which is given at construction.
 */
package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;

import rx.Observable;
import rx.functions.Func1;

public class CrashlyticsErrorLogger<T> implements Func1<Throwable, Observable<T>> {

    public static final String TAG = CrashlyticsErrorLogger.class.getSimpleName();

    final T value;

    public CrashlyticsErrorLogger(T defaultValue) {
        value = defaultValue;
    }

    @Override
    public Observable<T> call(final Throwable throwable) {
        Sawyer.wtf(TAG, throwable, "Error in CrashlyticsErrorLogger");
        return Observable.just(value);
    }
}
