/*
 * Handles reply intents one at a time on the IntentService worker thread. retryMessageSend builds
 * the intent, and onHandleIntent injects dependencies, cancels the notification the reply came
 * from and calls send. send blocks until the REST call returns, using the jid to choose between
 * the room and user endpoints and parsing senderId as their integer id. On a runtime failure it
 * logs the error and posts an analytics event. Unless HttpApi logs the user out over an invalid
 * token, it then posts a failed-message notification carrying the same jid, senderId and body.
 */
package com.renrivik.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.http.model.MessageRequest;
import com.renrivik.http.model.UserMessageRequest;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.util.JIDUtils;

import javax.inject.Inject;

/**
 * Sends a reply typed outside the chat screen over REST. When that fails, a FAILED_MESSAGE
 * notification offers to send it again through this same service.
 */
public class ReplyIntentService extends IntentService {
    private static final String TAG = ReplyIntentService.class.getSimpleName();
    public static final String ACTION_SEND = "sendReply";
    private static final String EXTRA_NOTIFICATION_ID = "notificationId";
    private static final String EXTRA_JID = "jid";
    private static final String EXTRA_SENDER_ID = "senderId";
    private static final String EXTRA_BODY = "body";

    @Inject HttpApi httpApi;
    @Inject NotificationManager notificationManager;

    public ReplyIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Injection runs for each intent before the fields are used, so the dependencies are
        // assigned again on every call.
        RenriVikApplication.getComponent(this).inject(this);
        if (ACTION_SEND.equals(intent.getAction())) {
            // A missing id falls back to 0. The notification is cancelled before sending, so it
            // disappears whether or not the send works, and a failure posts a new one.
            notificationManager.cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
            send(intent.getStringExtra(EXTRA_JID), intent.getStringExtra(EXTRA_SENDER_ID), intent.getStringExtra(EXTRA_BODY));
        }
    }

    /**
     * senderId is the room id for a room jid and the user id for a user jid, as the REST paths want.
     */
    private void send(String jid, String senderId, String body) {
        try {
            if (JIDUtils.isRoomJid(jid)) {
                // toBlocking().first() waits for the first response and rethrows an error as a
                // RuntimeException. A null or non-numeric senderId makes Integer.valueOf throw
                // NumberFormatException, which also ends up in the catch.
                httpApi.rooms().sendMessage(Integer.valueOf(senderId), new MessageRequest(body)).toBlocking().first();
            } else {
                httpApi.users().sendMessage(Integer.valueOf(senderId), new UserMessageRequest(body, false)).toBlocking().first();
            }
        } catch (RuntimeException e) {
            Sawyer.e(TAG, e, "Could not send the reply to %s", jid);
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CHAT_SEND_REPLY_FAILED).post();
            if (!httpApi.logoutIfTokenInvalid(e, true)) {
                RenriVikNotification.newBuilder(jid)
                        .notificationType(RenriVikNotification.NotificationType.FAILED_MESSAGE)
                        .body(body)
                        .senderId(senderId)
                        .build()
                        .post();
            }
        }
    }

    /**
     * Sends body to jid and cancels notification notificationId. QuickReplyActivity sends its first
     * attempt this way too.
     */
    public static Intent retryMessageSend(Context context, int notificationId, String jid, String senderId, String body) {
        Intent intent = new Intent(context, ReplyIntentService.class);
        intent.setAction(ACTION_SEND);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_JID, jid);
        intent.putExtra(EXTRA_SENDER_ID, senderId);
        intent.putExtra(EXTRA_BODY, body);
        return intent;
    }
}
