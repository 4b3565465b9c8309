package com.renrivik.controls;

/**
 * Receives what the sign-in form submits.
 */
public interface AIDLoginViewListener {
    /**
     * A cloud address was typed into the self-hosted server form.
     */
    void onCloudAddressForServerLoginError();

    void onServerInformationSubmit(String email, String pw);

    void onCloudInformationSubmit(String email, String pw);
}
