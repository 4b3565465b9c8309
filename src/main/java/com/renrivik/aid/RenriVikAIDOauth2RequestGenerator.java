/*
 * Produces the browser authorization URL for the OAuth2 login. The one-argument getOauth2Url
 * targets the fixed web host, and the two-argument form appends /users/authorize to any host and
 * adds seven query parameters. Scopes and email are fixed per instance by the constructor, while
 * the state value can change on each call.
 */
package com.renrivik.aid;

import com.atlassian.id.android.util.StringUtils;
import com.atlassian.id.oauth2.path.Path;
import com.atlassian.id.oauth2.request.AIDOAuth2RequestGenerator;
import com.renrivik.http.model.auth.Scopes;

public class RenriVikAIDOauth2RequestGenerator implements AIDOAuth2RequestGenerator {

    public static final String RENRIVIK_OPENID_CLIENT_NAME = "com.atlassian.renrivik.android-clients";
    public static final String RENRIVIK_WEBHOST_URL = "https://www.renrivik.com";
    public static final String RENRIVIK_OPENID_AUTO_AUTHORIZE_URL = "renrivik://renrivik.com/authorized";
    public static final String RENRIVIK_OPENID_IS_SIGNUP = "0";
    public static final String RENRIVIK_OPENID_RESPONSE_TYPE = "code";
    public static final String RENRIVIK_USERS_AUTHORIZE_PATH = "/users/authorize";

    /**
     * Query parameter names, each paired in getOauth2Url with one of the constant values above or
     * with a per-instance or per-call value.
     */
    public static final String RENRIVIK_OPENID_QUERY_PARAM_AUTO_AUTHORIZE_URL = "redirect_uri";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_CLIENT_NAME = "client_name";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_EMAIL = "email";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_RESPONSE_TYPE = "response_type";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_SCOPES = "scope";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_SIGNUP = "signup";
    public static final String RENRIVIK_OPENID_QUERY_PARAM_STATE = "state";

    /**
     * Supplies the scope parameter value through getScopesString; email is added as given.
     */
    private final Scopes scopes;
    private final String email;

    public RenriVikAIDOauth2RequestGenerator(Scopes scopes, String email) {
        this.scopes = scopes;
        this.email = email;
    }

    @Override
    public String getOauth2Url(String state) {
        // Delegates with RENRIVIK_WEBHOST_URL, so both overloads produce the same parameters and
        // differ only in the host.
        return getOauth2Url(RENRIVIK_WEBHOST_URL, state);
    }

    @Override
    public String getOauth2Url(String webhostUrl,String state) {
        // The host and path are joined by plain string concatenation, so a webhostUrl ending in
        // "/" gives a double slash before "users". The redirect URI is itself wrapped with
        // Path.path before being added as a parameter value.
        return Path.path(webhostUrl + RENRIVIK_USERS_AUTHORIZE_PATH)
                .param(RENRIVIK_OPENID_QUERY_PARAM_SCOPES, scopes.getScopesString())
                .param(RENRIVIK_OPENID_QUERY_PARAM_SIGNUP, RENRIVIK_OPENID_IS_SIGNUP)
                .param(RENRIVIK_OPENID_QUERY_PARAM_AUTO_AUTHORIZE_URL, Path.path(RENRIVIK_OPENID_AUTO_AUTHORIZE_URL))
                .param(RENRIVIK_OPENID_QUERY_PARAM_CLIENT_NAME, RENRIVIK_OPENID_CLIENT_NAME)
                .param(RENRIVIK_OPENID_QUERY_PARAM_EMAIL, email)
                .param(RENRIVIK_OPENID_QUERY_PARAM_RESPONSE_TYPE, RENRIVIK_OPENID_RESPONSE_TYPE)
                .param(RENRIVIK_OPENID_QUERY_PARAM_STATE, StringUtils.nullToEmpty(state))
                .build();
    }
}
