package com.atlassian.id.oauth2.response;

public interface AIDAuthTokenExtractor<T extends AIDAuthToken> {

    /**
     * @return The token read from the OAuth2 response.
     * @throws IllegalStateException If the response does not carry a valid token.
     */
    T extract();
}
