/*
 * Builds a RenriVikAIDAuthToken from an OAuth2 redirect URI. The base extractor is given the
 * expected response path and state, and its doExtract hook pairs the authorization code with the
 * group_id query parameter, parsed as an int.
 */
package com.renrivik.aid;

import android.net.Uri;

import com.atlassian.id.android.util.AssertionUtils;
import com.atlassian.id.oauth2.response.BaseAIDAuthTokenExtractor;

public class RenriVikAIDAuthTokenExtractor extends BaseAIDAuthTokenExtractor<RenriVikAIDAuthToken> {

    private static final String QUERY_PARAM_GROUP_ID = "group_id";

    public RenriVikAIDAuthTokenExtractor(String expectedResponsePath, String expectedState) {
        super(expectedResponsePath, expectedState);
    }

    @Override
    protected RenriVikAIDAuthToken doExtract(String authorizationCode, Uri oauth2ResponseUrl) {
        return new RenriVikAIDAuthToken(authorizationCode, extractGroupId(oauth2ResponseUrl));
    }

    private int extractGroupId(Uri oauth2ResponseUrl) {
        String groupId = oauth2ResponseUrl.getQueryParameter(QUERY_PARAM_GROUP_ID);
        // A missing or empty group_id is rejected by checkNotEmpty with the message shown, and a
        // non-numeric value such as "abc" makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(AssertionUtils.checkNotEmpty(groupId, "'groupId' is missing from OAuth token"));
    }

}
