package com.atlassian.id.oauth2.response;

import android.net.Uri;
import android.text.TextUtils;

import com.atlassian.id.android.util.AssertionUtils;

/**
 * Parse and extracts user's AID access tokens from a given url.
 */
public abstract class BaseAIDAuthTokenExtractor<T extends AIDAuthToken> implements AIDAuthTokenExtractor<T> {


    private static final String QUERY_PARAM_CODE = "code";
    private static final String QUERY_PARAM_STATE = "state";

    private final String url;
    private final String expectedState;

    /**
     * @param url  The OAuth2 redirect url, carrying the authorization code in its "code" query parameter.
     * @throws IllegalArgumentException  If the url parameter is null or empty
     */
    public BaseAIDAuthTokenExtractor(String url) {
        this(url, null);
    }

    /**
     * @param url  The OAuth2 redirect url, carrying the authorization code in its "code" query parameter.
     * @param expectedState  The state used for OAuth2 token and it should match the one in the redirect url. If null
     *                       or empty then the state won't be validated.
     * @throws IllegalArgumentException  If the url parameter is null or empty
     */
    public BaseAIDAuthTokenExtractor(String url, String expectedState) {
        this.url = AssertionUtils.checkArgument(url, "url is required");
        this.expectedState = expectedState;
    }


    @Override
    public final T extract() {
        Uri oauth2ResponseUrl = Uri.parse(url);

        // A null or empty expectedState skips validation entirely.
        if (!TextUtils.isEmpty(expectedState)) {
            // Runs before the code check, so a bad state fails even when a code is present; a
            // missing state param yields null and also fails.
            validateState(expectedState, oauth2ResponseUrl.getQueryParameter(QUERY_PARAM_STATE));
        }

        // A missing or empty code throws IllegalStateException, not IllegalArgumentException.
        String code = AssertionUtils.checkNotEmpty(oauth2ResponseUrl.getQueryParameter(QUERY_PARAM_CODE),
                "'code' is missing from OAuth token");

        return doExtract(code, oauth2ResponseUrl);
    }

    private void validateState(String expectedState, String returnedState) {
        if (!expectedState.equals(returnedState)) {
            throw new IllegalStateException("Invalid state in OAuth2 response.");
        }
    }

    /**
     * Receives a code already verified as non-empty.
     */
    protected abstract T doExtract(String code, Uri responseUrl);
}
