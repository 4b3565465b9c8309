package com.pspdfkit.framework;

import rx.Subscriber;

/** A subscriber that ignores everything unless a callback is overridden. */
public class ActionSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
