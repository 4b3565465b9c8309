/*
 * Decorates an ApiV1Service so that its generic v1 call goes through the injected
 * TransformGenerator's transform before callers subscribe.
 */
package com.renrivik.http.service;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.Path;

import rx.Observable;

public class SmartApiV1Service implements ApiV1Service {

    private final ApiV1Service smartApiV1Service;
    private final TransformGenerator transformGenerator;

    private SmartApiV1Service(ApiV1Service retrofitService, TransformGenerator transformGenerator){
        this.transformGenerator = transformGenerator;
        this.smartApiV1Service = retrofitService;
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static SmartApiV1Service from(ApiV1Service realService, TransformGenerator transformGenerator) {
        return new SmartApiV1Service(realService, transformGenerator);
    }


    @Override
    public Observable<Response> v1apiCall(@Path("func") String function, @FieldMap Map<String, String> fields){
        // The explicit type witness tells the generic getTransform which element type compose
        // needs.
        return smartApiV1Service.v1apiCall(function, fields)
                .compose(transformGenerator.<Response>getTransform());

    }


}
