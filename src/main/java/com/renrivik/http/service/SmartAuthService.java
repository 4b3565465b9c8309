/*
 * Wraps the auth endpoints with the shared transform and owns the token refresh used by
 * ReAuthTransformGenerator. refreshAuthToken checks that a refresh token exists. It then passes
 * the value through or calls doRefresh when the access token is missing or expired, or when the
 * caller reports a server error. doRefresh serializes refreshes on a static lock and writes the
 * new access token and expiry into the token storage. As a result, requests that hit expiry
 * together trigger one network refresh.
 */
package com.renrivik.http.service;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.http.RenriVikClient;
import com.renrivik.http.UpdatingCoralTokenStorage;
import com.renrivik.http.model.auth.OauthRefreshRequest;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.http.model.auth.TokenCreationResponse;

import retrofit.http.Body;
import retrofit.http.Path;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class SmartAuthService implements AuthService {

    public static final String TAG = SmartAuthService.class.getSimpleName();

    AuthService retrofitService;

    /**
     * Static, so refreshes are serialized across every SmartAuthService instance, not just this
     * one.
     */
    private static final Object LOCK = new Object();
    private final TransformGenerator transformGenerator;
    private final UpdatingCoralTokenStorage coralTokenStorage;
    private final Scopes scopes;

    private SmartAuthService(AuthService retrofitService, TransformGenerator transformGenerator, UpdatingCoralTokenStorage coralTokenStorage, Scopes scopes) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
        this.coralTokenStorage = coralTokenStorage;
        this.scopes = scopes;
    }

    public static SmartAuthService from(AuthService realService, TransformGenerator transformGenerator, UpdatingCoralTokenStorage coralTokenStorage, Scopes scopes) {
        return new SmartAuthService(realService, transformGenerator, coralTokenStorage, scopes);
    }

    @Override
    public Observable<Void> revokeToken(@Path("id") String token) {
        return retrofitService.revokeToken(token).compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Wraps the blocking retrofit call in an Observable so that the transform can apply to it. The
     * call runs at subscription, on the subscribing thread.
     */
    public Observable<TokenCreationResponse> getTokenWithRefreshToken(@Body final OauthRefreshRequest request) {
        return Observable.create(new Observable.OnSubscribe<TokenCreationResponse>() {
            @Override
            public void call(Subscriber<? super TokenCreationResponse> subscriber) {
                TokenCreationResponse result = retrofitService.getOAuthTokenWithRefreshToken(request);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).compose(transformGenerator.<TokenCreationResponse>getTransform());
    }

    @Override
    public TokenCreationResponse getOAuthTokenWithRefreshToken(@Body OauthRefreshRequest request) {
        // Blocks the calling thread until the first item. An error in the chain is rethrown here.
        // doRefresh calls this while holding LOCK.
        return getTokenWithRefreshToken(request).toBlocking().first();
    }

    @Override
    public Observable<TokenCreationResponse> getOAuthTokenWithRefreshTokenAsync(@Body OauthRefreshRequest request) {
        return retrofitService
                .getOAuthTokenWithRefreshTokenAsync(request)
                .compose(transformGenerator.<TokenCreationResponse>getTransform());
    }

    /**
     * serverError true forces a network refresh even when the stored token looks valid.
     * ReAuthTransformGenerator passes true after a TokenExpiredException.
     */
    public Observable<String> refreshAuthToken(final boolean serverError) {
        // The refresh token is read when this method is called, not when the result is subscribed.
        final Observable<String> refreshTokenObservable = Observable.just(coralTokenStorage.getRefreshToken())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        Observable<String> observable;
                        // In RxJava 1, Observable.just accepts null, so a missing refresh token
                        // arrives here as null and becomes TokenExpiredException.
                        if (null == s) {
                            Sawyer.d(TAG, "No refresh token!");
                            observable = Observable.error(new RenriVikClient.TokenExpiredException());
                        } else {
                            Sawyer.d(TAG, "Returning refresh token!");
                            // Reads the storage again at subscription time rather than reusing s.
                            observable = Observable.just(coralTokenStorage.getRefreshToken());
                        }
                        return observable;
                    }
                });
        return refreshTokenObservable.flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String s) {
                Observable<String> observable;
                // Example: a stored token whose expiry time has passed, or any call with
                // serverError true, goes to doRefresh. Otherwise s is emitted unchanged.
                if (isTokenTimeExpired(coralTokenStorage) || serverError) {
                    observable = doRefresh();
                } else {
                    Sawyer.d(TAG, "didn't need a refresh!");
                    observable = Observable.just(s);
                }
                return observable;
            }
        });
    }

    /**
     * A null access token counts as expired. Otherwise the token is expired once
     * System.currentTimeMillis() exceeds the stored expirationTime().
     */
    private boolean isTokenTimeExpired(UpdatingCoralTokenStorage updatingClientHolder) {
        boolean expired = true;
        if (null != updatingClientHolder.getOAuthToken()) {
            expired = System.currentTimeMillis() > updatingClientHolder.expirationTime();
        } else {
            Sawyer.d(TAG, "Auth token was null!");
        }
        return expired;
    }

    /**
     * Builds the request and snapshots the access token before taking the lock. After waiting on
     * LOCK, it can then tell whether another thread has already refreshed.
     */
    private Observable<String> doRefresh() {
        OauthRefreshRequest refreshTokenRequest = OauthRefreshRequest.getRefreshTokenRequest(coralTokenStorage, scopes);
        final String currentToken = coralTokenStorage.getOAuthToken();
        synchronized (LOCK) {
            Sawyer.d(TAG, "In sync block on thread! %s", Thread.currentThread().getName());
            // Only refresh if no other thread has replaced the token in the meantime
            if (null == coralTokenStorage.getOAuthToken() || (null != currentToken && currentToken.equals(coralTokenStorage.getOAuthToken()))) {
                Sawyer.d(TAG, "Check was still needed a new token!");
                // The network call is made while holding LOCK, so other threads wanting a refresh
                // wait for it.
                TokenCreationResponse response = getOAuthTokenWithRefreshToken(refreshTokenRequest);
                if (null != response && null != response.accessToken) {
                    coralTokenStorage.updateAuthToken(response.accessToken, response.expiresIn);
                    Sawyer.d(TAG, "Exit sync block %s", Thread.currentThread().getName());
                    return Observable.just(response.accessToken);
                } else {
                    Sawyer.d(TAG, "Response token was null! %s", Thread.currentThread().getName());
                    // A response without an access token clears the stored token with expiry 0, so
                    // later checks treat it as expired.
                    coralTokenStorage.updateAuthToken(null, 0);
                    return Observable.error(new RenriVikClient.TokenExpiredException());
                }
            } else if (null == coralTokenStorage.getOAuthToken()) {
                return Observable.error(new RenriVikClient.TokenExpiredException());
            }
            Sawyer.d(TAG, "Exit sync block %s", Thread.currentThread().getName());
        }
        // Reached when the stored token differs from the snapshot. Another thread's new token is
        // returned without a network call.
        return Observable.just(coralTokenStorage.getOAuthToken());
    }
}
