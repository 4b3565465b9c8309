package com.atlassian.id.oauth2.response;

public interface AIDAuthToken {

    /**
     * @return The OAuth2 authorization code.
     */
    String getCode();
}
