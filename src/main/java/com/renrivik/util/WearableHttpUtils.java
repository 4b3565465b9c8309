/*
 * Sends a reply typed on a wearable to a room or a one-to-one chat over the HTTP API. The target
 * is chosen by the jid's type. On success it logs and posts a sent analytics event. On failure it
 * posts a failed event and, unless the error led to a logout for an invalid token, shows a retry
 * notification with the same jid, id, name and text.
 */
package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.http.model.MessageConfirmation;
import com.renrivik.http.model.MessageRequest;
import com.renrivik.http.model.UserMessageRequest;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;

import java.util.UUID;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WearableHttpUtils {

    private final static String TAG = WearableHttpUtils.class.getSimpleName();

    private final AuthenticationManager authManager;
    private final HttpApi httpApi;
    private final RenriVikNotificationManager renriVikNotificationManager;

    public WearableHttpUtils(AuthenticationManager authManager, HttpApi httpApi, RenriVikNotificationManager renriVikNotificationManager) {
        this.authManager = authManager;
        this.httpApi = httpApi;
        this.renriVikNotificationManager = renriVikNotificationManager;
    }

    /**
     * senderId must be the numeric room or user id; a jid that is neither a room nor a user jid
     * sends nothing.
     */
    public void sendReplyToChat(final String jid, String senderId, String senderName, String replyText) {

        if (JIDUtils.isRoomJid(jid)) {
            handleRoomReply(jid, senderId, senderName, replyText);
        } else if (JIDUtils.isUserJid(jid)) {
            handle1On1Reply(jid, senderId, senderName, replyText);
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException on a non-numeric id before any request is made.
     * The request runs on the io scheduler and both callbacks on the computation scheduler.
     */
    private void handleRoomReply(final String jid, final String roomId, final String roomName, final String replyText) {
        httpApi.rooms().sendMessage(Integer.valueOf(roomId), new MessageRequest(replyText))
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<MessageConfirmation>() {
                    @Override
                    public void call(MessageConfirmation messageConfirmation) {
                        Sawyer.d(TAG, "Reply to a room mention sent successfully %s", messageConfirmation);
                        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CHAT_REPLY_SENT_FROM_WEARABLE).post();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CHAT_SEND_REPLY_FAILED).post();
                        // logoutIfTokenInvalid returning true means the error was handled by
                        // logging out, so no retry is offered. Any other failure, such as a
                        // network error, shows the retry notification.
                        if (!httpApi.logoutIfTokenInvalid(throwable, true)) {
                            renriVikNotificationManager.createAndShowWearableRetryNotification(jid, roomId, roomName, replyText);
                        }
                    }
                });
    }

    private void handle1On1Reply(final String jid, final String userId, final String userName, final String replyText) {
        // Same flow as handleRoomReply, but sent to a user; success yields a UUID instead of a
        // MessageConfirmation.
        httpApi.users().sendMessage(Integer.valueOf(userId), new UserMessageRequest(replyText, false))
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<UUID>() {
                    @Override
                    public void call(UUID uuid) {
                        Sawyer.d(TAG, "Reply to a room mention sent successfully %s", uuid);
                        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CHAT_REPLY_SENT_FROM_WEARABLE).post();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CHAT_SEND_REPLY_FAILED).post();
                        if (!httpApi.logoutIfTokenInvalid(throwable, true)) {
                            // The retry notification gets the user id and name in the slots the
                            // room path fills with room id and name.
                            renriVikNotificationManager.createAndShowWearableRetryNotification(jid, userId, userName, replyText);
                        }
                    }
                });
    }
}
