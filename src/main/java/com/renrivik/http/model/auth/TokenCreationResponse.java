/*
 * Token endpoint response, holding the access and refresh tokens, the access-token lifetime and
 * the group id, mapped from snake_case JSON names.
 */
package com.renrivik.http.model.auth;

import com.google.gson.annotations.SerializedName;

public class TokenCreationResponse {
    @SerializedName("access_token")
    public String accessToken;

    /** Lifetime of the access token in seconds. */
    @SerializedName("expires_in")
    public int expiresIn;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("group_id")
    public int groupId;
}
