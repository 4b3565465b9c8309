/*
 * Holds the in-memory current session and keeps it aligned with the sessions persisted in
 * SessionRepository. Each update copies the current session through its builder with the changed
 * fields, writes it to the repository, and replaces the cached session in a doOnNext only when the
 * write emits, so an unsubscribed or failed write leaves the cache unchanged. getCurrentSession
 * loads the active session lazily by blocking. createSession derives user and group ids from the
 * startup message and mirrors the group id and an encrypted refresh token into preferences, which
 * clearSessions deletes.
 */
package com.renrivik.repositories;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.extensions.StartupIQ;
import com.renrivik.model.AuthToken;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.model.User;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.JIDUtils;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.functions.Action1;

/**
 * A common area for consolidating various sessions into a single global.
 */
public class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();

    /**
     * Session last written or read; null until loaded, and reset to null by clearSessions.
     */
    private RenriVikSession currentSession;
    private final SessionRepository sessionRepo;
    private final SimpleCrypto crypto;
    private final SessionDataMapper sessionDataMapper;
    private final RenriVikPrefs prefs;

    public SessionManager(SessionRepository sessionRepo, SimpleCrypto crypto, SessionDataMapper sessionDataMapper, RenriVikPrefs prefs) {
        this.sessionRepo = sessionRepo;
        this.crypto = crypto;
        this.sessionDataMapper = sessionDataMapper;
        this.prefs = prefs;
    }


    private void updateSession(RenriVikSession hcSession) {
        this.currentSession = hcSession;
    }

    /**
     * Update the session with auth tokens.
     *
     * @param token the oauth2 token
     * @param expirationTime the oauth expiration time
     */
    public Observable<Void> updateAuth(String token, long expirationTime) {
        // Starts from getCurrentSession(), which blocks to load the active session when none is
        // cached.
        final RenriVikSession newSession = RenriVikSession.newBuilder(getCurrentSession())
                .oauthExpirationTime(expirationTime)
                .oauth2Token(token)
                .build();
        return sessionRepo.add(newSession).doOnNext(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Sawyer.d(TAG, "updateAuth has a new session %s", newSession);
                updateSession(newSession);
            }
        });
    }

    /**
     * The preferences are deleted as soon as this is called, while currentSession is cleared only
     * when the repository clear emits.
     */
    public Observable<Integer> clearSessions(){
        prefs.groupId().delete();
        prefs.refreshToken().delete();
        Sawyer.d(TAG, "removing sessions");
        return sessionRepo.clear().doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                //clear the current session, none is left
                currentSession = null;
            }
        });
    }

    /**
     * Returns the session that was last logged into.
     */
    public Observable<RenriVikSession> getActiveSession() {
        return sessionRepo.getActiveSession().doOnNext(new Action1<RenriVikSession>() {
            @Override
            public void call(RenriVikSession renriVikSession) {
                Sawyer.d(TAG, "getActiveSession returned %s", renriVikSession);

                // Each emitted active session overwrites the cached one, so subscribing here also
                // changes what getCurrentSession returns.
                currentSession = renriVikSession;
            }
        });
    }

    public Observable<RenriVikSession> getSession(int userId, int groupId) {
        return sessionRepo.getSession(userId, groupId);
    }

    /**
     * Stores a copy of the given XMPP auth token in the current session.
     *
     * @param authToken the new auth token
     */
    public Observable<Void> updateXmppAuthToken(AuthToken authToken) {
        // Builds from the cached field rather than getCurrentSession(), so no blocking load is
        // triggered.
        final RenriVikSession newSession = RenriVikSession.newBuilder(currentSession)
                .authToken(AuthToken.newBuilder(authToken).build())
                .build();
        return sessionRepo.add(newSession).doOnNext(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Sawyer.d(TAG, "updateXmppAuth has updated session %s", newSession);

                updateSession(newSession);
            }
        });
    }

    public Observable<RenriVikSession> createSession(StartupIQ iq, RenriVikSession.SessionType type, AuthenticationManager.RenriVikTokenStorage tokenStorage) {
        // Ids in the startup message win when non-blank; otherwise they are taken from its to JID.
        // A non-numeric user id throws NumberFormatException, as does a non-numeric group id at
        // Integer.valueOf below.
        final String groupId = StringUtils.isNotBlank(iq.getGroupId())
                ? iq.getGroupId()
                : JIDUtils.getJidGroupId(iq.getTo());
        int userId = StringUtils.isNotBlank(iq.getUserId())
                ? Integer.parseInt(iq.getUserId())
                : JIDUtils.getJidUserId(iq.getTo());

        // Blocks for the stored session with the same user and group, which the mapper receives as
        // the old session; first() throws if nothing is emitted.
        RenriVikSession oldSession = sessionRepo.getSession(userId, Integer.valueOf(groupId)).toBlocking().first();
        final RenriVikSession newSession = sessionDataMapper.fromStartUp(iq, type, tokenStorage, oldSession);

        if (newSession.user != null) {
            prefs.groupId().set(newSession.user.groupId);
        }

        if (newSession.refreshToken != null) {
            prefs.refreshToken().set(crypto.encryptWithDeviceId(newSession.refreshToken));
        }

        // The cache becomes whatever the repository emits after activation.
        return sessionRepo.setActiveSession(newSession).doOnNext(new Action1<RenriVikSession>() {
            @Override
            public void call(RenriVikSession renriVikSession) {
                updateSession(renriVikSession);
            }
        });
    }

    public Observable<Void> updateSessionUser(User user) {

        // Needs a loaded currentSession with a non-null user; profile fields come from the given
        // User, photoUrl goes to photoLarge, and groupId is kept from the existing session user.
        final RenriVikUser newUser = RenriVikUser.newBuilder(currentSession.user)
                .jid(user.jid)
                .name(user.name)
                .email(user.email)
                .mentionName(user.mentionName)
                .photoLarge(user.photoUrl)
                .title(user.title)
                .groupId(currentSession.user.groupId)
                .build();

        return updateSessionUser(newUser);
    }

    public Observable<Void> updateSessionUser(RenriVikUser user) {
        final RenriVikSession newSession = RenriVikSession.newBuilder(currentSession)
                .user(user)
                .build();
        return sessionRepo.add(newSession).doOnNext(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Sawyer.d(TAG, "session updated by user %s", newSession);

                updateSession(newSession);
            }
        });
    }

    public RenriVikSession getCurrentSession() {
        if (currentSession == null) {
            // Blocks until the observable completes and keeps its last value; last() throws if it
            // completes empty.
            currentSession = getActiveSession().toBlocking().last();
            Sawyer.d(TAG, "getCurrentSession  %s", currentSession);
        }
        return currentSession;
    }

}
