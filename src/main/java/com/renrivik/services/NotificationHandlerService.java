/*
 * Handles replies and retries that come from chat notifications, on the IntentService worker
 * thread. Each static factory builds an intent that carries the chat JID, sender id and sender
 * name along with an action, and onHandleIntent reads those extras back and dispatches to the
 * matching method. Every path first calls sendMessage, which posts the text through
 * wearableHttpUtils only when it is non-empty, then calls clearNotification, which resets unread
 * state for the room or user. Voice replies take their text from RemoteInput results stored in the
 * replyText field, while wear action replies and retries carry the text as an extra; retry also
 * cancels the notification by id.
 */
package com.renrivik.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.renrivik.RenriVikApplication;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.WearableHttpUtils;

import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

public class NotificationHandlerService extends IntentService {
    public static final String ACTION_SEND_WEAR_ACTION_REPLY = "sendWearActionReply";
    public static final String ACTION_SEND_VOICE_REPLY = "sendVoiceReply";
    public static final String ACTION_RETRY = "retry";

    public static final String EXTRA_VOICE_REPLY = "extra_voice_reply";

    public static final String JID_EXTRA = "jid";
    public static final String SENDER_ID_EXTRA = "senderId";
    public static final String SENDER_NAME_EXTRA = "senderName";
    public static final String NOTIFICATION_ID_EXTRA = "notificationId";
    public static final String REPLY_TEXT_EXTRA = "replyText";
    public static final String ACTION_TEXT_EXTRA = "actionText";

    @Inject UnreadTracker unreadTracker;
    @Inject RenriVikPrefs prefs;
    @Inject NotificationManager notificationManager;
    @Inject WearableHttpUtils wearableHttpUtils;

    /**
     * Holds the text from the RemoteInput results of the intent being handled. It is overwritten
     * at the start of every onHandleIntent call and read only by sendVoiceReply; it is null when
     * the intent has no RemoteInput results.
     */
    private String replyText;

    public NotificationHandlerService() {
        super("NotificationHandlerService");
    }

    @Override public void onHandleIntent(Intent intent) {
        // Injection runs on every intent rather than once in onCreate, so the injected fields are
        // reassigned before each dispatch.
        RenriVikApplication.getComponent(this).inject(this);

        // This is read before the action is checked, so the field is refreshed even for retry and
        // wear action intents, which ignore it.
        this.replyText = extractResponseFromWearable(intent);

        String action = intent.getAction();
        if (ACTION_SEND_VOICE_REPLY.equals(action)) {
            Bundle bundle = intent.getExtras();
            // With no extras the voice branch does nothing and falls through, and the later checks
            // compare against different actions, so the intent is dropped.
            if (bundle != null) {
                String jid = bundle.getString(JID_EXTRA);
                String senderId = bundle.getString(SENDER_ID_EXTRA);
                String senderName  = bundle.getString(SENDER_NAME_EXTRA);
                sendVoiceReply(jid, senderId, senderName);
                return;
            }
        }

        if (ACTION_RETRY.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String jid = bundle.getString(JID_EXTRA);
                String senderId = bundle.getString(SENDER_ID_EXTRA);
                String senderName  = bundle.getString(SENDER_NAME_EXTRA);
                String replyText = bundle.getString(REPLY_TEXT_EXTRA);
                // getInt returns 0 when the extra is absent, so a retry intent without an id
                // cancels notification 0.
                int notificationId = bundle.getInt(NOTIFICATION_ID_EXTRA);

                retry(jid, senderId, senderName, replyText, notificationId);

                return;
            }
        }

        if (ACTION_SEND_WEAR_ACTION_REPLY.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String jid = bundle.getString(JID_EXTRA);
                String senderId = bundle.getString(SENDER_ID_EXTRA);
                String senderName  = bundle.getString(SENDER_NAME_EXTRA);
                String actionText = bundle.getString(ACTION_TEXT_EXTRA);
                sendWearActionReply(jid, senderId, senderName, actionText);
            }
        }
    }

    /**
     * The replyText parameter shadows the field, so the text sent here is the ACTION_TEXT_EXTRA
     * value and not the RemoteInput result.
     */
    void sendWearActionReply(String jid, String senderId, String senderName, String replyText) {
        sendMessage(jid, senderId, senderName, replyText);
        clearNotification(jid);
    }

    public static Intent createSendWearActionReplyIntent(Context context, String jid, String senderId, String senderName, String replyText) {
        Intent intent = createIntent(context);
        intent.putExtra(JID_EXTRA, jid);
        intent.putExtra(SENDER_ID_EXTRA, senderId);
        intent.putExtra(SENDER_NAME_EXTRA, senderName);
        intent.putExtra(ACTION_TEXT_EXTRA, replyText);
        intent.setAction(ACTION_SEND_WEAR_ACTION_REPLY);
        return intent;
    }

    private static Intent createIntent(Context context) {
        return new Intent(context, NotificationHandlerService.class);
    }

    /**
     * Sends the text captured from RemoteInput in onHandleIntent. If the intent had no such
     * results, the field is null and sendMessage sends nothing, but the unread state is still
     * cleared.
     */
    void sendVoiceReply(String jid, String senderId, String senderName) {
        sendMessage(jid, senderId, senderName, replyText);
        clearNotification(jid);
    }

    /**
     * No reply text is put in the extras; the text is expected to arrive as RemoteInput results
     * under EXTRA_VOICE_REPLY when the intent fires.
     */
    public static Intent createSendVoiceReplyIntent(Context context, String jid, String senderId, String senderName) {
        Intent intent = createIntent(context);
        intent.putExtra(JID_EXTRA, jid);
        intent.putExtra(SENDER_ID_EXTRA, senderId);
        intent.putExtra(SENDER_NAME_EXTRA, senderName);
        intent.setAction(ACTION_SEND_VOICE_REPLY);
        return intent;
    }

    private String extractResponseFromWearable(Intent intent) {
        String result = null;
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            result = remoteInput.getCharSequence(EXTRA_VOICE_REPLY).toString();
        }
        return result;
    }

    private void sendMessage(String jid, String senderId, String fromName, String replyText) {
        // StringUtils.isNotEmpty rejects both null and the empty string, so neither reaches the
        // HTTP call.
        if (StringUtils.isNotEmpty(replyText)) {
            wearableHttpUtils.sendReplyToChat(jid, senderId, fromName, replyText);
        }
    }

    /**
     * Room JIDs have only their unread mentions cleared, while user JIDs have all unread state
     * cleared. A JID that matches neither test is left untouched.
     */
    private void clearNotification(final String jid) {
        if (JIDUtils.isRoomJid(jid)) {
            unreadTracker.clearUnreadMentions(jid);
        } else if (JIDUtils.isUserJid(jid)) {
            unreadTracker.clear(jid);
        }
    }

    /**
     * Unlike the other two paths, this one also cancels the notification, using the id carried in
     * the intent.
     */
    void retry(String jid, String senderId, String senderName, String replyText, int notificationId) {
        sendMessage(jid, senderId, senderName, replyText);
        clearNotification(jid);
        notificationManager.cancel(notificationId);
    }

    /**
     * Carries the reply text and the notification id as extras, so the retry can resend without
     * any RemoteInput results.
     */
    public static Intent createRetryAction(Context context, String jid, String senderId, String senderName, String replyText, int notificationId) {
        Intent intent = createIntent(context);
        intent.putExtra(JID_EXTRA, jid);
        intent.putExtra(SENDER_ID_EXTRA, senderId);
        intent.putExtra(SENDER_NAME_EXTRA, senderName);
        intent.putExtra(REPLY_TEXT_EXTRA, replyText);
        intent.putExtra(NOTIFICATION_ID_EXTRA, notificationId);
        intent.setAction(ACTION_RETRY);
        return intent;
    }
}
