/*
 * Tracks how the app is signed in and drives sign-in. The session type comes from stored prefs, or
 * from the active token storage once one is set. Only one storage is held at a time: an in-memory
 * one before a session exists, and a session-manager-backed one after. setOauthTokenForUserPass,
 * initalizeSessionStorage, clearAuth and the sign-in paths call httpApi.refreshClient() after
 * changing the storage so the HTTP client sees the new tokens. startSignInProcess picks one of
 * three logins: authorization code, username and password, or refresh token. updateXmppAuthToken
 * later stores the chat token and writes the web cookies. Both inner storages share this manager's
 * prefs, session manager and tokenStorage field.
 */
package com.renrivik.services;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.http.CoralTokenStorage;
import com.renrivik.http.UpdatingCoralTokenStorage;
import com.renrivik.http.model.auth.TokenCreationResponse;
import com.renrivik.model.AuthToken;
import com.renrivik.model.RenriVikSession;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.SessionManager;
import com.renrivik.util.time.DateUtils;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;

public class AuthenticationManager {
    private static final String TAG = "AuthManager";
    private final RenriVikApplication app;
    private final RenriVikPrefs prefs;
    private final HttpApi httpApi;
    private final SessionManager sessionManager;
    private final SimpleCrypto crypto;
    /**
     * Null until a sign-in path, setOauthTokenForUserPass or initalizeSessionStorage sets it, and
     * null again after clearAuth. While it is null, the session type is read from prefs.
     */
    private RenriVikTokenStorage tokenStorage;
    /**
     * These three cookie strings are written by updateXmppAuthToken and stay null until it first
     * runs.
     */
    private String authCookie;
    private String uidCookie;
    private String displayCookie;
    /**
     * The first XMPP token update is reported to analytics with a 0 flag and every later one with
     * 1.
     */
    private boolean firstAuth = true;

    public AuthenticationManager(RenriVikApplication app, RenriVikPrefs prefs, HttpApi httpApi, SessionManager sessionManager, SimpleCrypto crypto){
        this.app = app;
        this.prefs = prefs;
        this.httpApi = httpApi;
        this.sessionManager = sessionManager;
        this.crypto = crypto;

    }

    /**
     * With no storage yet, wraps the token in a new in-memory storage and refreshes the client.
     * Otherwise it replaces the token in the current storage with a zero lifetime, so its
     * expiration becomes the current time.
     */
    public void  setOauthTokenForUserPass(String oauthToken){
        if(getTokenStorage() == null){
            tokenStorage = new MemoryTokenStorage(oauthToken);
            httpApi.refreshClient();
        }
        else{
            tokenStorage.updateAuthToken(oauthToken, 0);
        }
    }

    public boolean isAuthed(){
        // Needs both the auto-login pref and a session type other than UNKNOWN.
        return this.prefs.autoLogin().get() && getSessionType() != RenriVikSession.SessionType.UNKNOWN;
    }

    public RenriVikSession.SessionType getSessionType() {
        return this.tokenStorage == null ? getSessionFromPrefs() : tokenStorage.getSessionType();
    }

    private RenriVikSession.SessionType getSessionFromPrefs(){
        return getSessionTypeFromHostPasswordAndRefresh(this.prefs.connectHost().get(), this.prefs.refreshToken().get(), prefs.pw().get());
    }

    /**
     * With the default host, a refresh token means CLOUD; with any other host it means
     * SERVER_OAUTH. A stored password without a refresh token means SERVER on either host, and
     * with neither the result is UNKNOWN. Example: a non-default host, a blank refresh token and a
     * stored pw give SERVER.
     */
    private RenriVikSession.SessionType getSessionTypeFromHostPasswordAndRefresh(String connectHost, String refreshToken, String pw){
        if(isDefaultConnectHost(connectHost)){
            return StringUtils.isNotBlank(refreshToken) ? RenriVikSession.SessionType.CLOUD :
                    StringUtils.isNotBlank(pw) ? RenriVikSession.SessionType.SERVER :
                            RenriVikSession.SessionType.UNKNOWN;
        }
        else{
            return StringUtils.isNotBlank(refreshToken) ? RenriVikSession.SessionType.SERVER_OAUTH :
                    StringUtils.isNotBlank(pw) ? RenriVikSession.SessionType.SERVER :
                            RenriVikSession.SessionType.UNKNOWN;
        }
    }

    public boolean isDefaultConnectHost(String connectHost){
        // Case-insensitive comparison against one fixed host name; a null host returns false.
        return StringUtils.equalsIgnoreCase("chat-main.renrivik.com", connectHost);
    }

    /**
     * Replaces the storage without refreshing the HTTP client or touching prefs.
     */
    public void createTestTokenStorage(String refreshToken, int groupId){
        tokenStorage = createTokenStorageWithoutSession(refreshToken, groupId);
    }

    private RenriVikTokenStorage createTokenStorageWithoutSession(String refreshToken, int groupId){
        RenriVikTokenStorage tempTokenStorage = new MemoryTokenStorage(refreshToken, groupId);
        return tempTokenStorage;
    }

    /**
     * Switches to storage backed by the current session. When the session manager has no current
     * session, it returns null and leaves the existing storage in place.
     */
    public CoralTokenStorage initalizeSessionStorage() {
        final RenriVikTokenStorage newStorage;
        final RenriVikSession currentSession = this.sessionManager.getCurrentSession();

        if(currentSession == null) {
            Sawyer.d(TAG, "Tried to switch to Session based Token storage before session manager was initalized");
            newStorage = null;
        } else {
            newStorage = tokenStorage = new SessionTokenStorage();
            httpApi.refreshClient();
        }
        return newStorage;
    }
    

    /**
     * Synchronized on the manager and does nothing when no storage is set. For session storage,
     * clear() removes the stored sessions through the session manager.
     */
    public synchronized void clearAuth() {
        if(tokenStorage != null) {
            tokenStorage.clear();
            tokenStorage = null;
            this.httpApi.refreshClient();
        }
    }

    /**
     * Returns null when no storage is set.
     */
    public String getOAuthToken(){
        return getTokenStorage() != null ? getTokenStorage().getOAuthToken() : null;
    }

    public CoralTokenStorage getTokenStorage(){
        return this.tokenStorage;
    }

    /**
     * do we have enough info   stored to automatically log in?
     *
     * @return can automatically authenticate
     */
    public boolean canAutoLogin(){
        boolean canAuth = false;

        // Needs a completed cache and an existing storage. For a SERVER session the stored
        // password must also decrypt, and the decrypted credentials are handed to the app before
        // true is returned. Other session types pass without credentials.
        if (app.hasCompletedCache() && this.getTokenStorage() != null) {
            if(this.getSessionType() == RenriVikSession.SessionType.SERVER) {
                final String email = prefs.email().get();
                final String encryptedPasswd = prefs.pw().get();
                final String passwd = crypto.decrypt(encryptedPasswd);
                if(passwd != null) {
                    app.setCredentials(email, passwd);
                } else {
                    return false;
                }
            }
            canAuth = true;
        }
        return canAuth;
    }



    public Observable<Void> startSignInProcess() {
        // Deferred so the prefs and session type are read at subscription, not when this method is
        // called.
        return Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                final RenriVikSession.SessionType sessionType = getSessionType();
                final Observable<Void> result;
                // A stored authorization code takes precedence over any session type. It is
                // decrypted with the device id and exchanged for tokens.
                if(StringUtils.isNotBlank(prefs.authorizationCode().get())){
                    Sawyer.d(TAG, "Oauth Code sign in!");
                    // Cloud
                    if(isDefaultConnectHost(prefs.connectHost().get())) {
                        Sawyer.d(TAG, "Cloud Oauth!");
                    } else {
                        Sawyer.d(TAG, "Server Oauth!");
                    }
                    final String decryptedCode = crypto.decryptWithDeviceId(prefs.authorizationCode().get());
                    result = getOAuthTokensAndConnect(decryptedCode, prefs.groupId().get());
                }
                else if(sessionType == RenriVikSession.SessionType.SERVER){
                    Sawyer.d(TAG, "Server!");
                        final String email = prefs.email().get();
                        final String encryptedPw = prefs.pw().get();
                        final String passwd = crypto.decrypt(encryptedPw);
                        // The connection is started here directly, and the observable just emits a
                        // single null.
                        app.connectWithUserNamePassword(email, passwd);
                        result = Observable.just(null);
                }
                else if(sessionType == RenriVikSession.SessionType.SERVER_OAUTH
                        || sessionType ==  RenriVikSession.SessionType.CLOUD){
                    Sawyer.d(TAG, "Oauth with refresh token!");
                    // An existing storage is kept as is; an in-memory one is built from the
                    // decrypted refresh token only when none is set.
                    if(getTokenStorage() == null) {
                        final String plainTextRefreshToken = crypto.decryptWithDeviceId(prefs.refreshToken().get());
                        tokenStorage = createTokenStorageWithoutSession(plainTextRefreshToken, prefs.groupId().get());
                    }
                    httpApi.refreshClient();
                    startAidLogin();
                    result = Observable.just(null);
                } else {
                  // With an UNKNOWN session nothing is started; only the authorization-code
                  // deletion below runs.
                  result = Observable.just(null);
                }

                return result;
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                prefs.authorizationCode().delete();
            }
        });
    }

    /**
     * The code travels as the refresh token of a temporary storage for the initial auth call. On
     * the response, a new storage takes the returned refresh token, group id, access token and
     * lifetime, then the client is refreshed and the connection started. The result emits no items
     * and completes.
     */
    public Observable<Void> getOAuthTokensAndConnect(String authCode, int groupId){
        RenriVikTokenStorage tempTokenStorage = createTokenStorageWithoutSession(authCode, groupId);
        return  httpApi.getInitalAuth(tempTokenStorage, prefs.apiHost().get()).flatMap(new Func1<TokenCreationResponse, Observable<Void>>() {
            @Override
            public Observable<Void> call(TokenCreationResponse tokenCreationResponse) {
                tokenStorage = createTokenStorageWithoutSession(tokenCreationResponse.refreshToken, tokenCreationResponse.groupId);
                tokenStorage.updateAuthToken(tokenCreationResponse.accessToken, tokenCreationResponse.expiresIn );
                httpApi.refreshClient();
                startAidLogin();
                return Observable.empty();
            }
        });
    }

    /**
     * Removes the credentials and host prefs; auto-login, refresh token, group id and
     * authorization code are not touched.
     */
    private void clearPrefs() {
        prefs.email().delete();
        prefs.pw().delete();
        prefs.savePassword().delete();
        prefs.webHost().delete();
        prefs.connectHost().delete();
        prefs.apiHost().delete();
        prefs.chatHost().delete();
        prefs.mucHost().delete();
    }

    public boolean setUserNameAndPassword(String email, String pw){
        boolean success = true;
        // An empty email or password returns false and stores nothing.
        if ((email.isEmpty()) || (pw.isEmpty())) {
            success = false;
        } else {
            prefs.email().set(email);
            try {
                // chomp drops one trailing line break before the password is encrypted and stored.
                prefs.pw().set(crypto.encrypt(StringUtils.chomp(pw)));
            } catch (Exception e) {
                Sawyer.e("SignedOutActivity", e,  "Error encrypting PW: %s", e.getMessage());
            }
        }
        return success;
    }

    private void startAidLogin(){
        app.connectWithToken();
    }

    public Observable<Void> updateXmppAuthToken(final AuthToken token, final long tokenRequestTime){
        // Runs only after the session manager accepts the token. The cookies use the token's
        // expiry and the current session's user id, so a current session must exist.
        return sessionManager.updateXmppAuthToken(token).flatMap(new Func1<Void, Observable<Void>>() {
            @Override
            public Observable<Void> call(Void aVoid) {
                //Set Cookie
                final String expiration = token.getExpirationCookieFormat();
                final String webHost = prefs.webHost().get();
                authCookie=  String.format("auth-token=%s; Path=/; Expires=%s; Secure; HttpOnly", token.token, expiration);
                uidCookie = String.format("auth-uid=%s; Path=/; Expires=%s; Secure; HttpOnly", sessionManager.getCurrentSession().user.userId, expiration);
                // display mode cookie lasts three years
                displayCookie = String.format("display-mode=minimal; Path=/; Expires=%s; Secure; HttpOnly", DateUtils.cookieExpirationFormat(System.currentTimeMillis() + 94608000000L));
                final CookieManager cookieManager = CookieManager.getInstance();

                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(webHost, authCookie);
                cookieManager.setCookie(webHost, uidCookie);
                cookieManager.setCookie(webHost, displayCookie);
                CookieSyncManager.getInstance().sync();

                // Gives nanoseconds only if tokenRequestTime was taken from System.nanoTime().
                final long loadTime = (System.nanoTime() - tokenRequestTime);
                if(!firstAuth) {
                    new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_AUTH_LOAD, loadTime, 1L).post();
                } else {
                    new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_AUTH_LOAD, loadTime, 0L).post();
                    firstAuth = false;
                }
                return Observable.just(null);
            }
        });
    }
    public String getAuthCookie() {
        return authCookie;
    }
    public String getUidCookie() {
        return uidCookie;
    }
    public String getDisplayCookie() {
        return displayCookie;
    }

    /**
     * Adds the session type, and whether the tokens are kept beyond this object, to the updating
     * token storage.
     */
    public interface RenriVikTokenStorage extends UpdatingCoralTokenStorage {
        RenriVikSession.SessionType getSessionType();

        boolean isPersisted();
    }

    /**
     * Holds tokens only in its own fields and saves nothing, so isPersisted is false.
     */
    private class MemoryTokenStorage implements RenriVikTokenStorage {

        private MemoryTokenStorage(String refreshToken, int groupId){
            this.refresToken = refreshToken;
            this.groupId = groupId;
        }

        /**
         * This constructor leaves refresToken null and groupId 0.
         */
        private MemoryTokenStorage(String oauthToken){
            this.authToken = oauthToken;
        }

        private String refresToken;
        private String authToken;
        private long expirationTime;
        private int groupId;

        @Override
        public String getRefreshToken() {
            return refresToken;
        }

        @Override
        public String getOAuthToken() {
            return authToken;
        }

        @Override
        public long expirationTime() {
            return expirationTime;
        }

        @Override
        public void updateAuthToken(String authToken, int tokenValidInSeconds) {
            this.authToken = authToken;
            // The expiration is in epoch milliseconds: 3600 seconds from time t gives t +
            // 3,600,000.
            expirationTime = System.currentTimeMillis() + (tokenValidInSeconds*1000);
        }

        @Override
        public int getGroupId() {
            return groupId;
        }

        @Override
        public boolean supportsRefresh() {
            return true;
        }

        @Override
        public void clear() {
            refresToken = null;
            groupId = 0;
            authToken = null;
            expirationTime = 0L;
        }

        @Override
        public RenriVikSession.SessionType getSessionType() {
            // Uses the refresh token of whatever storage the manager currently holds, together
            // with the host and password from prefs.
            return getSessionTypeFromHostPasswordAndRefresh(prefs.connectHost().get(), tokenStorage.getRefreshToken(), prefs.pw().get());
        }

        @Override
        public boolean isPersisted() {
            return false;
        }
    }

    /**
     * Every call reads the current session, so one must exist while this storage is in use (the
     * OAuth token excepted). Writes go through the session manager.
     */
    private class SessionTokenStorage implements RenriVikTokenStorage{
        @Override
        public String getRefreshToken() {
            return sessionManager.getCurrentSession().refreshToken;
        }

        @Override
        public String getOAuthToken() {
            // Once the sessions are cleared (a logout) there is no token; a request still under
            // way, such as the token's revocation, then sends the one it last sent.
            RenriVikSession session = sessionManager.getCurrentSession();
            return session == null ? null : session.oauth2Token;
        }

        @Override
        public long expirationTime(){
            return  sessionManager.getCurrentSession().oauthExpirationTime;
        }

        @Override
        public void updateAuthToken(String authToken, int tokenValidInSeconds) {
            long expirationTimestamp = System.currentTimeMillis() + (tokenValidInSeconds*1000);
            // Blocks the calling thread until the session manager has written the token and its
            // expiry.
            sessionManager.updateAuth(authToken, expirationTimestamp).toBlocking().last();
        }

        @Override
        public int getGroupId() {
            return sessionManager.getCurrentSession().user.groupId;
        }

        @Override
        public boolean supportsRefresh() {
            // Refresh is offered only for CLOUD and SERVER_OAUTH sessions.
            return sessionManager.getCurrentSession().sessionType == RenriVikSession.SessionType.CLOUD ||
                    sessionManager.getCurrentSession().sessionType == RenriVikSession.SessionType.SERVER_OAUTH;
        }

        @Override
        public void clear() {
            // Blocks until the sessions are removed, then logs how many were removed.
            Integer numLinesRemoved = sessionManager.clearSessions().toBlocking().last();
            Sawyer.d(TAG, "Removed %s sessions", numLinesRemoved);
        }

        @Override
        public RenriVikSession.SessionType getSessionType() {
            return sessionManager.getCurrentSession().sessionType;
        }

        @Override
        public boolean isPersisted() {
            return true;
        }
    }
}
