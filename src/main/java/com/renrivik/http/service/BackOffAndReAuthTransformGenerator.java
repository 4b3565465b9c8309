/*
 * Retries a failing request with a policy from the injected RetryWhenFactory, then wraps it in the
 * inherited auth step. Token checks and expiry retries therefore sit outside the back-off retries.
 */
package com.renrivik.http.service;

import com.renrivik.http.CoralTokenStorage;
import com.renrivik.http.action.RetryWhenFactory;

import rx.Observable;

public class BackOffAndReAuthTransformGenerator extends ReAuthTransformGenerator {

    public static final String TAG = BackOffAndReAuthTransformGenerator.class.getSimpleName();
    private final RetryWhenFactory retryFactory;

    public BackOffAndReAuthTransformGenerator(CoralTokenStorage tokenStorage, SmartAuthService authService, RetryWhenFactory
            retryFactory) {
        super(tokenStorage, authService);
        this.retryFactory = retryFactory;
    }

    @Override
    public <T> Observable.Transformer<T, T> getTransform() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                // A new retry function is created each time this transformer is applied. applyAuth
                // throws at this point if the token storage cannot refresh.
                return tObservable.retryWhen(retryFactory.create())
                        .compose(applyAuth());
            }
        };
    }

}
