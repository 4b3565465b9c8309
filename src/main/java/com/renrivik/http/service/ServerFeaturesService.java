/*
 * Fetches the server's feature flags from /v2/features as ServerFeatures.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.ServerFeatures;

import retrofit.http.GET;

import rx.Observable;

public interface ServerFeaturesService {
    @GET("/v2/features")
    Observable<ServerFeatures> getFeatures();
}
