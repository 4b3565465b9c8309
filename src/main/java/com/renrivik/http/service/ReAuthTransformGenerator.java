/*
 * Builds an Rx transformer that first gets a usable token from SmartAuthService and only then
 * subscribes to the request. If the request fails with TokenExpiredException, it forces one token
 * refresh and resubscribes. Refresh support is read from the storage once, at construction, and
 * applyAuth refuses to build the transform without it. Any other error, or a second expiry, goes
 * downstream unchanged.
 */
package com.renrivik.http.service;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.http.CoralTokenStorage;
import com.renrivik.http.RenriVikClient;

import rx.Observable;
import rx.functions.Func1;

public class ReAuthTransformGenerator implements TransformGenerator {

    public static final String TAG = ReAuthTransformGenerator.class.getSimpleName();
    private final SmartAuthService authService;
    /**
     * Captured once in the constructor, so later changes in the storage are not seen.
     */
    private final boolean supportsRefresh;

    public ReAuthTransformGenerator(CoralTokenStorage tokenStorage, SmartAuthService authService) {
        this.supportsRefresh = tokenStorage.supportsRefresh();
        this.authService = authService;
    }

    @Override
    public <T> Observable.Transformer<T, T> getTransform() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable.compose(applyAuth());
            }
        };
    }

    public <T> Observable.Transformer<T, T> applyAuth() {
        if (!supportsRefresh) {
            // Thrown when the transform is applied with compose, not at subscription.
            throw new IllegalArgumentException("applyAuth was called with a token storage that did not support refresh!");
        }
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(final Observable<T> observable) {
                // Passing false refreshes only if the stored access token is null or past its
                // expiry time. The emitted token string is not used here.
                return authService.refreshAuthToken(false).flatMap(new Func1<String, Observable<T>>() {
                    @Override
                    public Observable<T> call(String s) {
                        return observable.retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<?> call(Observable<? extends Throwable> observable) {
                                return getRetryWhenFunction(observable);
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Maps each error of the request to a retry signal. A token emission resubscribes the request,
     * and an error ends the chain with that error.
     */
    public Observable<?> getRetryWhenFunction(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {

            // retryWhen calls the handler once per subscription, so each subscription gets a new
            // counter starting at zero. Example: the first TokenExpiredException makes it 1 and
            // forces a refresh; a second one makes it 2 and is passed on as an error.
            public int retryCount = 0;

            @Override
            public Observable<?> call(Throwable throwable) {
                Sawyer.d(TAG, "Retrying!");
                retryCount++;
                Observable<String> observable;
                // Refresh the token once, and only when it has expired
                if (retryCount <= 1 && throwable instanceof RenriVikClient.TokenExpiredException) {
                    observable = authService.refreshAuthToken(true);
                } else {
                    Sawyer.d(TAG, "out of retries or not a correct error");
                    observable = Observable.error(throwable);
                }
                return observable;
            }
        });
    }

}
