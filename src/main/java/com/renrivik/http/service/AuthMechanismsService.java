/*
 * Looks up the sign-in mechanisms for an email as nested lists of AuthMechanism. It also finishes
 * an identity-provider sign-in by its private key, returning the code and the group.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.auth.AuthMechanism;
import com.renrivik.http.model.auth.IDPTransactionResult;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface AuthMechanismsService {
    @GET("/v2/auth/mechanisms")
    Observable<List<List<AuthMechanism>>> getMechanisms(@Query("email") String email);

    @GET("/v2/auth/idp")
    Observable<IDPTransactionResult> finishIDPTransaction(@Query("private_key") String privateKey);
}
