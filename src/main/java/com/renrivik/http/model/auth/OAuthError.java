package com.renrivik.http.model.auth;

/**
 * Error body of the token endpoint, e.g. {"error": "invalid_grant"}.
 */
public class OAuthError {
    public String error;
}
