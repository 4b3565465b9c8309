/*
 * Decorates an AuthMechanismsService so that both calls, the mechanism lookup by email and the
 * finishing of an IDP transaction, get the injected transform. Each call passes its argument
 * through unchanged.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.auth.AuthMechanism;
import com.renrivik.http.model.auth.IDPTransactionResult;

import java.util.List;

import retrofit.http.Query;

import rx.Observable;

public class SmartAuthMechanismsService implements AuthMechanismsService {

    private final AuthMechanismsService passthroughService;
    private final TransformGenerator transformGenerator;

    private SmartAuthMechanismsService(AuthMechanismsService authMechanismsService, TransformGenerator transformGenerator){
        this.passthroughService = authMechanismsService;
        this.transformGenerator = transformGenerator;
    }

    /**
     * Returns the interface type, so callers use it just like the undecorated service.
     */
    public static AuthMechanismsService from(AuthMechanismsService authMechanismsService, TransformGenerator transformGenerator){
        return new SmartAuthMechanismsService(authMechanismsService, transformGenerator);
    }


    @Override
    public Observable<List<List<AuthMechanism>>> getMechanisms(@Query("email") String email) {
        // The nested list type must be spelled out as the type witness for getTransform.
        return passthroughService.getMechanisms(email).compose(transformGenerator.<List<List<AuthMechanism>>>getTransform());
    }

    @Override
    public Observable<IDPTransactionResult> finishIDPTransaction(@Query("private_key") String privateKey) {
        // The private key goes to the underlying service as given.
        return passthroughService.finishIDPTransaction(privateKey).compose(transformGenerator.<IDPTransactionResult>getTransform());
    }
}
