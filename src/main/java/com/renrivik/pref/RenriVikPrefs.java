/*
 * Exposes one private SharedPreferences file as typed preference objects, each tied to a key
 * constant and a default value. The constructor opens the file by name and hands it to
 * SharedPrefs. Each accessor then calls one of that class's stringField, intField, longField or
 * booleanField helpers with its key and default. The key constants hold the names actually written
 * to storage, and the *_DEFAULT constants supply the host and path fallbacks used by several
 * accessors.
 */
package com.renrivik.pref;

import android.content.Context;

public class RenriVikPrefs extends SharedPrefs {
    /**
     * This is the name of the preferences file itself, not a key. Changing it opens a different
     * file, and values stored under the old name are no longer read.
     */
    public static final String HIP_CHAT_PREFS = "RenriVikPrefs";
    public static final String EMAIL = "email";
    public static final String PW = "pw";
    public static final String OAUTH_2_TOKEN = "oauth2Token";
    public static final String REFRESH_TOKEN = "refreshToken";
    public static final String SAML_IDP_PRIVATE_KEY = "saml_idp_private_key";
    public static final String AUTH_CODE = "auth_code";
    public static final String GROUP_ID = "groupId";
    public static final String OAUTH_2_TOKEN_EXPIRATION_TIME = "oauth2TokenExpirationTime";
    public static final String STAY_CONNECTED = "stayConnected";
    public static final String PLAY_SOUNDS = "playSounds";
    /**
     * This key and the next use a different naming style from the rest. Only the string values are
     * persisted, so a constant can be renamed, but changing a value orphans data already saved
     * under it.
     */
    public static final String READ_ONLY = "RENRIVIK_READ_ONLY_PREF";
    public static final String READ_ONLY_URL = "RENRIVIK_READ_ONLY_URL";
    public static final String VIBRATE = "vibrate";
    public static final String MAX_IDLE_MINUTES = "maxIdleMinutes";
    public static final String NOTIFY_FOR_ALL_ROOM_MESSAGES = "notifyForAllRoomMessages";
    public static final String LAST_SUCCESSFUL_SYNC_TIMESTAMP = "lastSuccessfulSyncTimestamp";
    public static final String PUSH_OTO_MESSAGES = "pushOtoMessages";
    public static final String PUSH_OTO_CALLS = "pushOtoCalls";
    public static final String PUSH_ROOM_MENTIONS = "pushRoomMentions";
    public static final String PUSH_ROOM_INVITES = "pushRoomInvites";
    public static final String SAVE_PASSWORD = "savePassword";
    public static final String DEFAULT_HIDE_IMAGE_PREVIEWS = "defaultHideImagePreviews";
    public static final String ALERT_URI = "alertUri";
    public static final String CONNECT_HOST = "connectHost";
    public static final String REQUIRE_CERT_VALIDATION = "requireCertValidation";
    /**
     * The constant's spelling differs from its stored value. Only the value is written, so it must
     * stay as it is for existing data to be found.
     */
    public static final String LOGIN_CHOOSER_SELCTION = "loginChooserSelection";
    public static final String DND_WHEN_IN_CALL = "dndWhenInCall";
    public static final String PREFERENCES_MIGRATED = "preferencesMigrated";
    public static final String AUTO_LOGIN = "autoLogin";
    /**
     * This key and the next one are two separate keys, each read by its own accessor,
     * registrationId and gcmRegistrationId.
     */
    public static final String REGISTRATION_ID = "registrationId";
    public static final String GCM_REGISTRATION_ID = "gcmRegistrationId";
    public static final String IS_RECONNECTION = "isReconnection";
    public static final String LAST_SELECTED_TAB_INDEX = "lastSelectedTabIndex";
    public static final String LAST_SEEN_VERSION = "lastSeenVersion";
    public static final String JID_TO_FOCUS = "jidToFocus";
    public static final String BOSH_HOST = "boshHost";
    public static final String CONNECT_PORT = "connectPort";
    public static final String WEB_HOST = "webHost";
    public static final String API_HOST = "apiHost";
    public static final String CHAT_HOST = "chatHost";
    public static final String EMOTICON_PATH_PREFIX = "emoticonPathPrefix";
    public static final String HAS_AID_UPGRADE_DIALOG_BEEN_SHOWN = "hasAIDUpgradeDialogBeenShown";
    public static final String DEVICE_ID_VERSION = "deviceIdVersion";
    public static final String TIME_USER_UPDATED_TO_AID = "timeUserUpdatedToAid";
    public static final String CONTAINER_BACKGROUND_COLOR = "containerBackgroundColor";
    public static final String CONNECTION_TIMEOUT_DURATION_MILLISECONDS = "connectionTimeoutDurationMilliseconds";
    public static final String MUC_HOST = "mucHost";
    /**
     * This key is read through GCMTokenToServer, whose name does not match the key.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    // Defaults
    public static final String MUC_HOST_DEFAULT = "conf.renrivik.com";
    /**
     * The host defaults below are fallbacks for the accessor of the same name, except the
     * chat-main host, which backs connectHost instead of chatHost.
     */
    public static final String WEB_HOST_DEFAULT = "www.renrivik.com";
    public static final String API_HOST_DEFAULT = "api.renrivik.com";
    public static final String CHAT_HOST_DEFAULT = "chat.renrivik.com";
    public static final String CHAT_MAIN_DEFAULT = "chat-main.renrivik.com";
    public static final String BOSH_HOST_DEFAULT = "likeabosh.renrivik.com";
    public static final String EMOTICON_PATH_PREFIX_DEFAULT = "http://www.renrivik.com/img/emoticons";
    /**
     * This value is in milliseconds, as the accessor name connectionTimeoutDurationMilliseconds
     * shows, so 20000 means 20 seconds.
     */
    public static final int CONNECTION_TIMEOUT_DEFAULT = 20000;

    /**
     * The file is opened in MODE_PRIVATE, so other apps cannot read it. Every accessor in this
     * class reads and writes this one file.
     */
    public RenriVikPrefs(Context context) {
        super(context.getSharedPreferences(HIP_CHAT_PREFS, Context.MODE_PRIVATE));
    }

    public StringPref email() {
        return stringField(EMAIL, "");
    }

    public StringPref pw() {
        return stringField(PW, "");
    }

    public StringPref oauth2Token() {
        return stringField(OAUTH_2_TOKEN, "");
    }

    public StringPref refreshToken() {
        return stringField(REFRESH_TOKEN, "");
    }

    public StringPref samlPrivateKey() {
        return stringField(SAML_IDP_PRIVATE_KEY, "");
    }

    public StringPref authorizationCode() {
        return stringField(AUTH_CODE, "");
    }

    public IntPref groupId() {
        // The default is 0 when no group has been stored.
        return intField(GROUP_ID, 0);
    }

    public LongPref oauth2TokenExpirationTime() {
        // The default is 0L, the same value reported when no expiration time was ever saved.
        return longField(OAUTH_2_TOKEN_EXPIRATION_TIME, 0L);
    }

    public BooleanPref stayConnected() {
        return booleanField(STAY_CONNECTED, false);
    }

    public BooleanPref playSounds() {
        return booleanField(PLAY_SOUNDS, true);
    }

    public BooleanPref readOnlyMode() {
        return booleanField(READ_ONLY, false);
    }

    public StringPref readOnlyURL() {
        // Unlike the other string fields, this one falls back to a fixed web address rather than
        // an empty string.
        return stringField(READ_ONLY_URL, "http://www.google.com");
    }

    public BooleanPref vibrate() {
        return booleanField(VIBRATE, true);
    }

    public IntPref maxIdleMinutes() {
        // The default is 3 minutes.
        return intField(MAX_IDLE_MINUTES, 3);
    }

    public BooleanPref notifyForAllRoomMessages() {
        return booleanField(NOTIFY_FOR_ALL_ROOM_MESSAGES, true);
    }

    public LongPref lastSuccessfulSync() {
        return longField(LAST_SUCCESSFUL_SYNC_TIMESTAMP, 0L);
    }

    public BooleanPref pushOtoMessages() {
        return booleanField(PUSH_OTO_MESSAGES, true);
    }

    public BooleanPref pushOtoCalls() {
        return booleanField(PUSH_OTO_CALLS, true);
    }

    public BooleanPref pushRoomMentions() {
        return booleanField(PUSH_ROOM_MENTIONS, true);
    }

    public BooleanPref pushRoomInvites() {
        return booleanField(PUSH_ROOM_INVITES, true);
    }

    public BooleanPref savePassword() {
        return booleanField(SAVE_PASSWORD, false);
    }

    public BooleanPref defaultHideImagePreviews() {
        return booleanField(DEFAULT_HIDE_IMAGE_PREVIEWS, false);
    }

    public StringPref alertUri() {
        return stringField(ALERT_URI, "");
    }

    public StringPref connectHost() {
        // This falls back to CHAT_MAIN_DEFAULT, not CHAT_HOST_DEFAULT. connectHost and chatHost
        // are separate keys with different fallbacks.
        return stringField(CONNECT_HOST, CHAT_MAIN_DEFAULT);
    }

    public StringPref boshHost() {
        return stringField(BOSH_HOST, BOSH_HOST_DEFAULT);
    }

    public BooleanPref requireCertValidation() {
        return booleanField(REQUIRE_CERT_VALIDATION, true);
    }

    public BooleanPref loginCloudAccountSelected() {
        // The method name differs from its key: it is stored under LOGIN_CHOOSER_SELCTION and
        // defaults to true.
        return booleanField(LOGIN_CHOOSER_SELCTION, true);
    }

    public BooleanPref dndWhenInCall() {
        return booleanField(DND_WHEN_IN_CALL, true);
    }

    public BooleanPref preferencesMigrated() {
        return booleanField(PREFERENCES_MIGRATED, false);
    }

    public BooleanPref autoLogin() {
        return booleanField(AUTO_LOGIN, true);
    }

    public StringPref registrationId() {
        return stringField(REGISTRATION_ID, "");
    }

    public StringPref gcmRegistrationId() {
        return stringField(GCM_REGISTRATION_ID, "");
    }

    public BooleanPref isReconnection() {
        return booleanField(IS_RECONNECTION, false);
    }

    public IntPref lastSelectedTabIndex() {
        return intField(LAST_SELECTED_TAB_INDEX, 0);
    }

    public IntPref lastSeenVersion() {
        return intField(LAST_SEEN_VERSION, 0);
    }

    public StringPref jidToFocus() {
        return stringField(JID_TO_FOCUS, "");
    }

    public IntPref connectPort() {
        // The default port is 5223. It is stored separately from connectHost, so changing the host
        // leaves the port as it was.
        return intField(CONNECT_PORT, 5223);
    }

    public StringPref webHost() {
        return stringField(WEB_HOST, WEB_HOST_DEFAULT);
    }

    public StringPref apiHost() {
        return stringField(API_HOST, API_HOST_DEFAULT);
    }

    public StringPref mucHost() {
        return stringField(MUC_HOST, MUC_HOST_DEFAULT);
    }

    public StringPref chatHost() {
        return stringField(CHAT_HOST, CHAT_HOST_DEFAULT);
    }

    public StringPref emoticonPathPrefix() {
        return stringField(EMOTICON_PATH_PREFIX, EMOTICON_PATH_PREFIX_DEFAULT);
    }

    public IntPref containerBackgroundColor() {
        // The default is -1 when no color was stored.
        return intField(CONTAINER_BACKGROUND_COLOR, -1);
    }

    public IntPref connectionTimeoutDurationMilliseconds() {
        // The default is CONNECTION_TIMEOUT_DEFAULT, which is 20000 ms.
        return intField(CONNECTION_TIMEOUT_DURATION_MILLISECONDS, CONNECTION_TIMEOUT_DEFAULT);
    }

    public BooleanPref GCMTokenToServer() {
        // The default is false, so nothing counts as sent until this flag is set.
        return booleanField(SENT_TOKEN_TO_SERVER, false);
    }

}
