/*
 * Queries the auth service for an email's sign-in mechanisms and reduces them to one SAML setting,
 * and finishes an identity-provider transaction from a code. Both methods turn the service's
 * observable into a Single and supply a default when it emits nothing.
 */
package com.renrivik.client;

import com.renrivik.http.model.auth.AuthMechanism;
import com.renrivik.http.model.auth.IDPTransactionResult;
import com.renrivik.http.service.AuthMechanismsService;

import java.util.List;

import rx.Single;
import rx.functions.Func1;

public class SamlClient {
    private AuthMechanismsService authService;

    public SamlClient(AuthMechanismsService authService) {
        this.authService = authService;
    }

    /**
     * Only the first group of mechanisms is examined. Its entries are flattened, filtered to SAML,
     * and mapped to their value.
     */
    public Single<AuthMechanism.Value> getSamlGroupSetting(String email) {
        return authService.getMechanisms(email)
                .map(new Func1<List<List<AuthMechanism>>, List<AuthMechanism>>() {
                    @Override
                    public List<AuthMechanism> call(List<List<AuthMechanism>> listOfAuthMechanismGroups) {
                        // If the outer list is empty, get(0) throws, and the subscriber receives
                        // that exception as an error.
                        return listOfAuthMechanismGroups.get(0);
                    }
                })
                .flatMapIterable(new Func1<List<AuthMechanism>, Iterable<AuthMechanism>>() {
                    @Override
                    public Iterable<AuthMechanism> call(List<AuthMechanism> authMechanisms) {
                        return authMechanisms;
                    }
                })
                .filter(new Func1<AuthMechanism, Boolean>() {
                    @Override
                    public Boolean call(AuthMechanism authMech) {
                        return authMech.method == AuthMechanism.Method.SAML;
                    }
                })
                .map(new Func1<AuthMechanism, AuthMechanism.Value>() {
                    @Override
                    public AuthMechanism.Value call(AuthMechanism authMechanism) {
                        return authMechanism.value;
                    }
                })
                .defaultIfEmpty(AuthMechanism.Value.DISABLED)
                .toSingle();
    }

    public Single<IDPTransactionResult> finishIDPTransaction(String code) {
        // An empty response becomes a newly constructed IDPTransactionResult rather than an error.
        return authService.finishIDPTransaction(code)
                .defaultIfEmpty(new IDPTransactionResult())
                .toSingle();
    }
}
