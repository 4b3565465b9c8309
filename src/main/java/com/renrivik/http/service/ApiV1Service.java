/*
 * Form-encoded POST to a named v1 function under /v1/. The raw Response is returned, so the caller
 * reads the status and body itself.
 */
package com.renrivik.http.service;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface ApiV1Service {
    @FormUrlEncoded
    @POST("/v1/{func}")
    Observable<Response> v1apiCall(@Path("func") String function, @FieldMap Map<String, String> fields);
}
