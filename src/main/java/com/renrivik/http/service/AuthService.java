/*
 * Token calls. One revokes a token by id with a DELETE, and two exchange a refresh token for new
 * tokens at the same POST path.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.auth.OauthRefreshRequest;
import com.renrivik.http.model.auth.TokenCreationResponse;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface AuthService {
    @DELETE("/v2/oauth/token/{id}")
    Observable<Void> revokeToken(@Path("id") String token);

    /**
     * Returns the parsed body directly rather than an Observable, so Retrofit runs the request on
     * the calling thread and blocks it.
     */
    @POST("/v2/oauth/token")
    TokenCreationResponse getOAuthTokenWithRefreshToken(@Body OauthRefreshRequest request);

    @POST("/v2/oauth/token")
    Observable<TokenCreationResponse> getOAuthTokenWithRefreshTokenAsync(@Body OauthRefreshRequest request);
}
