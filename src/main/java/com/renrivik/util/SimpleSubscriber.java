package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;

import rx.Subscriber;

/**
 * A Subscriber that ignores the items and the end and logs an error, for callers that override
 * only what they need.
 */
public class SimpleSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "SimpleSubscriber";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Sawyer.e(TAG, e, "Unhandled error");
    }

    @Override
    public void onNext(T t) {
    }
}
