/*
 * Converts login sessions between the in-memory RenriVikSession and the persisted SessionData, and
 * builds a session from a startup IQ. Tokens are encrypted with SimpleCrypto's device-id methods
 * on the way to storage and decrypted on the way back. Blank values are stored and restored as
 * null and never reach the cipher. fromStartUp lays the server's user details over an earlier
 * session and takes OAuth tokens from token storage only when that storage is not yet persisted.
 */
package com.renrivik.model;

import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.extensions.StartupIQ;
import com.renrivik.hipstor.model.SessionData;
import com.renrivik.services.AuthenticationManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Func1;

public class SessionDataMapper {
    /**
     * This is an instance field, not static, because fromData needs this mapper's crypto.
     */
    public final Func1<? super SessionData, RenriVikSession> MAP_FROM_DATA = new Func1<SessionData, RenriVikSession>() {
        @Override
        public RenriVikSession call(SessionData userData) {
            return fromData(userData);
        }
    };

    public final Func1<? super List<SessionData>, List<RenriVikSession>> MAP_FROM_DATA_LIST =
            new Func1<List<SessionData>, List<RenriVikSession>>()
    {
        @Override
        public List<RenriVikSession> call(List<SessionData> sessionData) {
            // The output is presized to the input. A null element maps to a null session.
            List<RenriVikSession> result = new ArrayList<RenriVikSession>(sessionData.size());
            for (SessionData data : sessionData) {
                RenriVikSession s = SessionDataMapper.this.fromData(data);
                result.add(s);
            }
            return result;
        }
    };

    private final SimpleCrypto crypto;

    public SessionDataMapper (SimpleCrypto crypto) {
        this.crypto = crypto;
    }

    public RenriVikSession fromData(SessionData data) {
        if (data == null) {
            return null;
        }

        // The user or auth token may come back null when the stored row lacks them. The refresh
        // and OAuth tokens are decrypted as they are read.
        RenriVikSession.Builder builder =
            RenriVikSession
                    .newBuilder()
                    .user(userFromData(data))
                    .authToken(authTokenFromData(data))
                    .refreshToken(decrypt(data.refreshToken))
                    .oauth2Token(decrypt(data.oauthToken))
                    .isActive(data.isActive)
                    .oauthExpirationTime(data.oAuthExpiration)
                    .addLiveAppId(data.addLiveId)
                    .sessionType(RenriVikSession.SessionType.from(data.type));
        return builder.build();
    }

    private AuthToken authTokenFromData(SessionData data) {
        // An auth token is rebuilt only when an XMPP token was stored. Its expiration is copied as
        // is, and only the token string is decrypted.
        if (data != null && data.xmppAuthToken != null) {
            AuthToken.Builder builder =
                    AuthToken.newBuilder()
                            .token(decrypt(data.xmppAuthToken))
                            .expiration(data.xmppAuthExpiration);
            return builder.build();
        }
        return null;
    }

    private RenriVikUser userFromData(SessionData data) {
        // A user id or group id of 0 is taken to mean no user was stored, and null is returned.
        if (data != null && data.userId != 0 && data.groupId != 0) {
            RenriVikUser.Builder builder = RenriVikUser.newBuilder()
                    .jid(data.jid)
                    .name(data.name)
                    .mentionName(data.mentionName)
                    .photoLarge(data.photoUrl)
                    .title(data.title)
                    .timeFormat24Hour(data.isTimeFormat24Hours)
                    .groupId(data.groupId)
                    .userId(data.userId)
                    .email(data.email);
            return builder.build();
        }
        return null;
    }

    public SessionData toData(RenriVikSession session) {
        if (session == null) {
            return null;
        }

        // Every user column is read from session.user, so a session without one is rejected before
        // anything is written.
        if (session.user == null) {
            throw new IllegalArgumentException("Cannot persist a session with a null user!");
        }

        SessionData.Builder builder = SessionData.newBuilder()
                .isActive(session.isActive)
                .title(session.user.title)
                .name(session.user.name)
                .type(session.sessionType.value)
                .addLiveId(session.addLiveAppId)
                .email(session.user.email)
                .jid(session.user.jid)
                .photoUrl(session.user.photoLarge)
                .mentionName(session.user.mentionName)
                .userId(session.user.userId)
                .groupId(session.user.groupId)
                .isTimeFormat24Hours(session.user.timeFormat24Hour)
                .refreshToken(encrypt(session.refreshToken))
                .oAuthExpiration(session.oauthExpirationTime)
                .oauthToken(encrypt(session.oauth2Token));

        // The XMPP token columns are set only when the session has an auth token.
        if (session.authToken != null) {
            builder.xmppAuthExpiration(session.authToken.expiration)
                    .xmppAuthToken(encrypt(session.authToken.token));
        }

        return builder.build();
    }

    public RenriVikSession fromStartUp(StartupIQ iq, RenriVikSession.SessionType type, AuthenticationManager.RenriVikTokenStorage storage, RenriVikSession oldSession) {

        // The new session starts from a copy of oldSession, so any field not set below keeps its
        // old value.
        RenriVikSession.Builder builder = RenriVikSession.newBuilder(oldSession);

        AuthToken authToken = iq.getAuthToken();
        // When the IQ has no token, the one carried over from oldSession is kept.
        if (authToken != null) {
            builder.authToken(authToken);
        }

        // The user ids arrive as strings and are parsed, so a non-numeric value throws
        // NumberFormatException. The user's JID is taken from the IQ's "to" address.
        RenriVikUser user = RenriVikUser.newBuilder(oldSession != null? oldSession.user:null)
                .userId(Integer.parseInt(iq.getUserId()))
                .groupId(Integer.parseInt(iq.getGroupId()))
                .email(iq.getEmail())
                .timeFormat24Hour(iq.getTimeFormat24Hour())
                .jid(iq.getTo())
                .mentionName(iq.getMentionName())
                .photoLarge(iq.getPhotoLarge())
                .name(iq.getName())
                .title(iq.getTitle())
                .build();

        builder.user(user)
                .sessionType(type)
                .isActive(true)
                .addLiveAppId(iq.getAddLiveAppId());


        // Tokens are copied from storage only when it is not yet persisted. Otherwise the refresh
        // and OAuth values from oldSession stay.
        if (storage != null && !storage.isPersisted()) {
            builder.refreshToken(storage.getRefreshToken());
            builder.oauth2Token(storage.getOAuthToken());
            builder.oauthExpirationTime(storage.expirationTime());
        }

        return builder.build();
    }

    /**
     * isNotBlank treats null, "" and whitespace-only strings alike, so all three are stored as
     * null.
     */
    private String encrypt(String input) {
        return StringUtils.isNotBlank(input) ? crypto.encryptWithDeviceId(input) : null;
    }

    private String decrypt(String input) {
        return StringUtils.isNotBlank(input) ? crypto.decryptWithDeviceId(input) : null;
    }

}
