/*
 * Fetches flags with a GET and posts a dismiss request. dismiss returns Observable<Void>, so only
 * completion or error reaches the caller.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.FlagDismissRequest;
import com.renrivik.http.model.FlagResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

import rx.Observable;

public interface FlagService {
    @GET("/v2/flag")
    Observable<FlagResponse> get();

    @POST("/v2/flag/dismiss")
    Observable<Void> dismiss(@Body FlagDismissRequest request);
}
