package com.renrivik.http;

/**
 * Read access to the OAuth tokens of the signed-in group.
 */
public interface CoralTokenStorage {
    String getOAuthToken();

    String getRefreshToken();

    int getGroupId();

    boolean supportsRefresh();
}
