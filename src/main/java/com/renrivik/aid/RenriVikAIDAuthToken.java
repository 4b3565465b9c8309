/*
 * Authorization token that holds the numeric group id from the OAuth2 response, alongside the
 * authorization code that the base class keeps.
 */
package com.renrivik.aid;

import com.atlassian.id.oauth2.response.BaseAIDAuthToken;

public class RenriVikAIDAuthToken extends BaseAIDAuthToken {

    private final int groupId;

    public RenriVikAIDAuthToken(String authorizationCode, int groupId) {
        super(authorizationCode);
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }
}
