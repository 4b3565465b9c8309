/*
 * Routes a tap or inline reply on a chat notification, on the IntentService worker thread.
 * createIntent puts the chat JID and notification id, and optionally the sender and reply text,
 * into a routing intent. onHandleIntent checks the action and extras, and handleRouting then
 * either sends a reply through wearableHttpUtils or calls handleNotification to open the chat, and
 * finally cancels the notification. handleNotification opens the chat when the JID is already
 * loaded; otherwise it posts events so the chat is joined once the room or roster list loads, and
 * opens the home screen. A signed-out user gets a toast and the signed-out screen instead.
 */
package com.renrivik.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.crashlytics.android.Crashlytics;
import com.renrivik.RenriVikApplication;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.beta.R;
import com.renrivik.events.ChatJoinRequestedAfterConnectEvent;
import com.renrivik.events.DeferredEvent;
import com.renrivik.events.JIDNotLoadedEvent;
import com.renrivik.events.RoomsFullyLoadedEvent;
import com.renrivik.events.RosterUpdatedEvent;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.WearableHttpUtils;

import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

public class NotificationRoutingService extends IntentService {
    public static final String ACTION_ROUTING = "routing";
    private static final String TAG = NotificationRoutingService.class.getSimpleName();
    private static final String SERVICE_NAME = TAG;
    private static final String EXTRA_SENDER_ID = "senderId";
    private static final String EXTRA_NOTIFICATION_ID = "notificationId";
    private static final String EXTRA_CONTEXT_JID = "contextJid";
    private static final String EXTRA_SENDER_NAME = "senderName";
    private static final String EXTRA_REPLY_TEXT = "replyText";

    @Inject AppStateManager appState;
    @Inject RenriVikPrefs prefs;
    @Inject UserRepository userRepository;
    @Inject RoomRepository roomRepository;
    @Inject NotificationManager notifManager;
    @Inject RenriVikNotificationManager renriVikNotificationManager;
    @Inject WearableHttpUtils wearableHttpUtils;

    public NotificationRoutingService() {
        super(SERVICE_NAME);
    }

    @Override public void onCreate() {
        super.onCreate();
        // Injecting in onCreate fills the fields once per service instance, before any intent
        // reaches onHandleIntent.
        RenriVikApplication.getComponent(this).inject(this);
    }

    @Override public void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Sawyer.d(TAG, "Intent received: %s", action);

        if (ACTION_ROUTING.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                handleRouting(intent, extras);
            } else {
                // Intents with no extras, or with another action, are only logged, and no
                // notification is cancelled for them.
                Crashlytics.log(Log.ERROR, TAG, "Received a notification intent that was missing extras");
            }
        } else {
            Crashlytics.log(Log.ERROR, TAG, "Received a notification intent that was missing the action");
        }
    }

    private void handleRouting(Intent intent, Bundle extras) {
        String contextJid = extras.getString(EXTRA_CONTEXT_JID);
        // Defaults to 0 when the extra is missing, so the cancel at the end then targets id 0.
        int notificationId = extras.getInt(EXTRA_NOTIFICATION_ID, 0);

        String senderId = extras.getString(EXTRA_SENDER_ID);
        String replyText = extras.getString(EXTRA_REPLY_TEXT);
        String senderName = extras.getString(EXTRA_SENDER_NAME);

        // On Android N and later, an intent without reply text is checked for RemoteInput results.
        // On older versions, or whenever reply text was passed as an extra, the else branch runs
        // instead.
        if (replyText == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An inline reply typed into the notification arrives as RemoteInput results
            Bundle bundle = RemoteInput.getResultsFromIntent(intent);
            if (bundle != null) {
                replyText = bundle.getString("IN_LINE_REPLY");
                // For example, an intent built with the three-argument createIntent has no reply
                // text, so on N and later a typed inline reply is read here and sent to
                // contextJid.
                wearableHttpUtils.sendReplyToChat(contextJid, senderId, senderName, replyText);
            } else {
                // User selected the handheld notification, so handle as such
                handleNotification(contextJid);
            }
        } else {
            // Nothing to route to without a contextJid
            if (StringUtils.isNotEmpty(contextJid)) {
                // Both the reply text and the sender id must be non-empty to send; if either is
                // missing, the tap opens the chat instead. For example, replyText "ok" with a null
                // senderId goes to handleNotification.
                if (StringUtils.isNotEmpty(replyText) && StringUtils.isNotEmpty(senderId)) {
                    wearableHttpUtils.sendReplyToChat(contextJid, senderId, senderName, replyText);
                } else {
                    // Open the chat the notification belongs to
                    handleNotification(contextJid);
                }
            }
        }
        // Dismiss notification
        notifManager.cancel(notificationId);
    }

    /**
     * Treats prefs.autoLogin() as the signed-in flag, and posts the NOTIFICATION_SELECTED
     * analytics event whether or not the user is signed in.
     */
    private void handleNotification(String contextJid) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_SELECTED).post();

        // Only open the chat when signed in
        if (prefs.autoLogin().get()) {
            // The user message is the default and is replaced for room JIDs. A JID that is neither
            // a room nor a user keeps this message, and jidTargetExists stays false, so it is
            // handled as not loaded.
            String jidNotLoadedMessage = getString(R.string.jid_not_loaded_user);
            boolean jidTargetExists = false;
            if (JIDUtils.isRoomJid(contextJid)) {
                jidNotLoadedMessage = getString(R.string.jid_not_loaded_room);
                // toBlocking().first() waits on this worker thread until the repository emits its
                // first value.
                jidTargetExists = roomRepository.containsJid(contextJid).toBlocking().first();
            } else if (JIDUtils.isUserJid(contextJid)) {
                jidTargetExists = userRepository.containsJid(contextJid).toBlocking().first();
            }

            // When the target is missing, two events are posted: one shows the not-loaded notice,
            // and one defers a chat join until RoomsFullyLoadedEvent (for rooms) or
            // RosterUpdatedEvent (for users).
            if (jidTargetExists) {
                appState.showChat(this, contextJid);
            } else {
                // The room or user isn't loaded yet: show a notice, join the chat once the
                // room or roster list is loaded, and open the main activity meanwhile.
                (new JIDNotLoadedEvent(jidNotLoadedMessage)).post();
                (new DeferredEvent(
                        JIDUtils.isRoomJid(contextJid) ? RoomsFullyLoadedEvent.class : RosterUpdatedEvent.class,
                        new ChatJoinRequestedAfterConnectEvent(contextJid)
                )).post();
                // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK. Paired with
                // CLEAR_TASK, it also clears any existing task, so the home screen starts fresh.
                Intent intent = HomeActivity.createIntent(this);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else {
            // The toast is posted to the main looper because this code runs on the IntentService
            // worker thread, which stops once the intent is handled.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override public void run() {
                    Toast.makeText(NotificationRoutingService.this, R.string.must_sign_in, Toast.LENGTH_LONG).show();
                }
            });

            // Uses the same flags as the home screen start, so the signed-out screen opens in a
            // new task that replaces any existing one.
            Intent intent = SignedOutActivity.createIntent(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Builds a plain tap intent. With no reply text, it takes the RemoteInput check on Android N
     * and later.
     */
    public static Intent createIntent(Context context, String contextJid, int notificationId) {
        Intent intent = new Intent(context, NotificationRoutingService.class);
        intent.putExtra(EXTRA_CONTEXT_JID, contextJid);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.setAction(ACTION_ROUTING);
        return intent;
    }

    /**
     * Adds the sender and reply text on top of the basic intent. Passing a null replyText behaves
     * like the three-argument form.
     */
    public static Intent createIntent(Context context, String contextJid, String senderId, String senderName, String replyText, int notificationId) {
        Intent intent = createIntent(context, contextJid, notificationId);
        intent.putExtra(EXTRA_SENDER_ID, senderId);
        intent.putExtra(EXTRA_SENDER_NAME, senderName);
        intent.putExtra(EXTRA_REPLY_TEXT, replyText);
        return intent;
    }
}
