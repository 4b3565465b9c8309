package com.atlassian.id.oauth2.request;

/**
 * Builds the url that starts an OAuth2 authorization.
 */
public interface AIDOAuth2RequestGenerator {

    /**
     * @param state The OAuth2 state the redirect must carry back.
     */
    String getOauth2Url(String state);

    String getOauth2Url(String webhostUrl, String state);
}
