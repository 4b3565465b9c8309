package com.atlassian.id.oauth2;

public interface AIDAuthorizationCallback {

    /**
     * @param authorizationUrl The redirect url that carries the OAuth2 authorization code.
     */
    void onAIDOAuth2Success(String authorizationUrl);
}
