package com.renrivik.login;

/**
 * The screen that asks for a cloud account's email, as the presenter drives it.
 */
public interface EmailSAMLView {
    void navigateSAMLSupported();

    void navigateSAMLDisabled();

    void showConnectionError();

    void showLoading();

    void hideLoading();

    void setEmail(String text);

    String getEmail();
}
