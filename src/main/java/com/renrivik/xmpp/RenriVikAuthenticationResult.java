/*
 * Immutable result of authentication: the user's JID, the OAuth token and four host names. The
 * constructor takes jid before token, unlike the field order.
 */
package com.renrivik.xmpp;

public class RenriVikAuthenticationResult {
    public final String oAuthToken;
    public final String jid;
    public final String webHost;
    public final String apiHost;
    public final String chatHost;
    public final String mucHost;

    public RenriVikAuthenticationResult(String jid, String token, String webHost, String apiHost, String chatHost, String mucHost) {
        this.oAuthToken = token;
        this.jid = jid;
        this.webHost = webHost;
        this.apiHost = apiHost;
        this.chatHost = chatHost;
        this.mucHost = mucHost;
    }
}
