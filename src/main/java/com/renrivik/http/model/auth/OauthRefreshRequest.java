/*
 * Request body for an OAuth token call, built by one of two factories: a refresh-token grant or an
 * authorization-code grant. Both factories fill the client name, the space-separated scope string
 * and the group id from CoralTokenStorage and Scopes. Gson writes the annotated fields under
 * snake-case keys. The static constants are not serialized, and username and password stay null in
 * both factories.
 */
package com.renrivik.http.model.auth;

import com.google.gson.annotations.SerializedName;
import com.renrivik.http.CoralTokenStorage;

@SuppressWarnings("unused")
public class OauthRefreshRequest {
    public transient static final String CLIENT_NAME = "com.atlassian.renrivik.android-clients";
    public transient static final String REFRESH_GRANT = "refresh_token";
    public transient static final String AUTH_GRANT = "authorization_code";
    public transient static final String BASE_REDIRECT_URI = "renrivik://renrivik.com/authorized";

    public String username;
    @SerializedName("grant_type")
    public String grantType;
    public String code;

    @SerializedName("client_name")
    public String clientName;

    @SerializedName("redirect_uri")
    public String redirectUri;

    public String scope;

    public String password;

    @SerializedName("group_id")
    public String groupId;

    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     * Refresh grant: sends the stored refresh token as refresh_token, with no code or
     * redirect_uri.
     */
    public static OauthRefreshRequest getRefreshTokenRequest(CoralTokenStorage storage, Scopes scopes) {
        OauthRefreshRequest request = new OauthRefreshRequest();

        request.grantType = REFRESH_GRANT;

        request.refreshToken = storage.getRefreshToken();
        request.clientName = CLIENT_NAME;
        request.scope = scopes.getScopesString();

        // The group id is turned into a string, so a numeric id such as 42 is sent as "42".
        request.groupId = String.valueOf(storage.getGroupId());

        return request;
    }

    /**
     * Authorization-code grant: sets code and redirect_uri, and leaves refreshToken null.
     */
    public static OauthRefreshRequest getAuthorizationGrantRequest(CoralTokenStorage storage, Scopes scopes) {
        OauthRefreshRequest request = new OauthRefreshRequest();

        request.grantType = AUTH_GRANT;
        // The code is read from the same storage slot as the refresh token.
        request.code = storage.getRefreshToken();
        request.redirectUri = BASE_REDIRECT_URI;
        request.scope = scopes.getScopesString();

        request.clientName = CLIENT_NAME;

        request.groupId = String.valueOf(storage.getGroupId());

        return request;
    }

    @Override
    public String toString() {
        return "OauthRefreshRequest{" +
                "username='" + username + '\'' +
                ", grantType='" + grantType + '\'' +
                ", code='" + code + '\'' +
                ", clientName='" + clientName + '\'' +
                ", redirectUri='" + redirectUri + '\'' +
                ", scope='" + scope + '\'' +
                ", password='" + password + '\'' +
                ", groupId='" + groupId + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }
}
