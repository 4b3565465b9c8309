/*
 * Turns incoming GCM push bundles into local notifications. onMessageReceived passes the bundle to
 * handleIncomingNotification, which reads its string fields and drops messages with the silent
 * prefix, unknown event types and pushes for another group. For the rest it reshapes title, body
 * and sender by event type and checks the matching push preference. It then hands an
 * IncomingMessage to showNotification, which builds and posts a RenriVikNotification.
 */
package com.renrivik.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.renrivik.RenriVikApplication;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.util.JIDUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class GCMListener extends GcmListenerService {

    private static final String TAG = "C2DMMyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        handleIncomingNotification(data);
    }

    private void handleIncomingNotification(Bundle data) {
        RenriVikApplication app = ((RenriVikApplication) getApplication());

        String typeValue = data.getString("event");
        String jid = data.getString("target_jid");
        String message = data.getString("message");
        String title = data.getString("title");
        String ticker = data.getString("ticker");
        String senderId = data.getString("chat-id");
        String groupId = data.getString("group-id");

        // messages starting with "s/" are not shown
        if (message != null && message.startsWith("s/".toLowerCase(Locale.getDefault()))) {
            // A null message is not filtered here and continues through the remaining checks.
            return;
        }

        jid = JIDUtils.bare(jid);

        RenriVikNotification.NotificationType notificationType = null;
        try {
            notificationType = RenriVikNotification.NotificationType.forName(typeValue);
        } catch (IllegalArgumentException e) {
            // An event value that forName rejects ends handling silently, so unrecognised event
            // types produce no notification.
            return;
        }

        // The stored group id is turned into text and compared exactly with the push's group-id: a
        // stored 7 matches only "7", and a push without group-id never matches, so nothing is
        // shown.
        String ourGroup = String.valueOf(app.prefs.groupId().get());

        if(ourGroup.equals(groupId)) {
            // substringBetween returns null when the title is null or lacks the markers; for a
            // title such as alice mentioned you in the room "dev" it gives dev.
            String roomName = StringUtils.substringBetween(title, "the room \"", "\"");
            if (RenriVikNotification.NotificationType.MENTION == notificationType) {
                if (!app.prefs.pushRoomMentions().get()) {
                    return;
                }
                // With that title, mentioner becomes alice and the body becomes <b>alice: </b>
                // followed by the original message, using HTML bold.
                String mentioner = StringUtils.substringBefore(title, " mentioned ");
                // Only a non-blank title is replaced by the room name; a blank or null title is
                // kept.
                title = StringUtils.isNotBlank(title) ? roomName : title;
                message = "<b>" + mentioner + ": </b>" + message;
            } else if (RenriVikNotification.NotificationType.ROOM_INVITE == notificationType) {
                if (!app.prefs.pushRoomInvites().get()) {
                    return;
                }
                title = StringUtils.isNotBlank(title) ? ("Room invite: " + roomName) : "Room invite";
                // For invites the room name stands in as the sender, and the ticker text becomes
                // the body.
                senderId = roomName;
                message = ticker;
                // The chat is joined as soon as an enabled invite arrives, before the notification
                // is posted and whether or not the user opens it.
                app.joinChat(jid);
            } else if (RenriVikNotification.NotificationType.OTO_MESSAGE == notificationType
                    && !app.prefs.pushOtoMessages().get()
                    || (RenriVikNotification.NotificationType.OTO_CALL == notificationType
                    || RenriVikNotification.NotificationType.OTO_CALL_HANGUP == notificationType)
                    && !app.prefs.pushOtoCalls().get()) {
                // Because && binds tighter than ||, this returns for a one-to-one message when
                // pushOtoMessages is off, or for a call or hangup when pushOtoCalls is off; any
                // event type not named here reaches the notification unchanged.
                return;
            }
            showNotification(new IncomingMessage(jid, notificationType, message, ticker, title, senderId));
        }
    }

    private void showNotification(IncomingMessage message) {
        RenriVikNotification.newBuilder(message.jid).notificationType(message.notificationType)
                .body(message.message).ticker(message.ticker).title(message.title).senderId(message.senderId).build().post();
    }

    private static final class IncomingMessage {
        final String jid;
        final RenriVikNotification.NotificationType notificationType;
        final String message;
        final String ticker;
        final String title;
        final String senderId;

        IncomingMessage(String jid, RenriVikNotification.NotificationType notificationType, String message, String ticker, String title, String senderId) {
            this.jid = jid;
            this.notificationType = notificationType;
            this.message = message;
            this.ticker = ticker;
            this.title = title;
            this.senderId = senderId;
        }
    }
}
