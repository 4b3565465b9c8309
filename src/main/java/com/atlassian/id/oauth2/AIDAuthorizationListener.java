package com.atlassian.id.oauth2;

/**
 * Events of an Atlassian ID web sign-in: page loading, errors and the redirect that carries the
 * authorization.
 */
public interface AIDAuthorizationListener {

    /**
     * @return true when url is the redirect carrying the authorization, so that it is handed to
     *         {@link #onAIDTokenReceived(String)} instead of being loaded.
     */
    boolean shouldHandleUrl(String url);

    void onAIDTokenReceived(String authorizationUrl);

    void onAIDConnectionError(String failingUrl, String description, int errorCode);

    void onPageLoading();

    void onPageLoaded();

    void onPageLoadingProgressChange(int progress);
}
