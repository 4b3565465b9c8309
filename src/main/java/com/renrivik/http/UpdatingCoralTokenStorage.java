package com.renrivik.http;

/**
 * Token storage that also takes refreshed access tokens. expirationTime is in epoch milliseconds.
 */
public interface UpdatingCoralTokenStorage extends CoralTokenStorage {
    long expirationTime();

    void updateAuthToken(String authToken, int tokenValidInSeconds);

    void clear();
}
