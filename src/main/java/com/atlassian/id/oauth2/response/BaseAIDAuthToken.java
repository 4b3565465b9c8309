/*
 * Wraps an OAuth2 authorization code, rejecting a null or empty code when built, so getCode never
 * returns either.
 */
package com.atlassian.id.oauth2.response;

import com.atlassian.id.android.util.AssertionUtils;

public class BaseAIDAuthToken implements AIDAuthToken {

    private final String code;

    public BaseAIDAuthToken(String code) {
        this.code = AssertionUtils.checkArgument(code, "code is required");
    }

    @Override
    public String getCode() {
        return code;
    }

}
