/*
 * Decorates a FlagService so that fetching flags and dismissing one both get the injected
 * transform.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.FlagDismissRequest;
import com.renrivik.http.model.FlagResponse;

import retrofit.http.Body;

import rx.Observable;

public class SmartFlagService implements FlagService {

    private final FlagService retrofitService;
    private final TransformGenerator transformGenerator;

    private SmartFlagService(FlagService realService, TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = realService;
    }

    /**
     * Returns the interface type; the constructor is private.
     */
    public static FlagService from(FlagService realService, TransformGenerator transformGenerator) {
        return new SmartFlagService(realService, transformGenerator);
    }

    @Override
    public Observable<FlagResponse> get() {
        return retrofitService.get().compose(transformGenerator.<FlagResponse>getTransform());
    }

    @Override
    public Observable<Void> dismiss(@Body FlagDismissRequest request){
        // The request body is passed through unchanged, and the dismissal gets the same transform
        // as get().
        return retrofitService.dismiss(request).compose(transformGenerator.<Void>getTransform());
    }
}
