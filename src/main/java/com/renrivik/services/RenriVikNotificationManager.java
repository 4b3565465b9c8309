/*
 * Turns notification models into Android system notifications for chat messages, mentions,
 * one-to-one messages, room invites, failed sends, system messages and a signed-out alert. Models
 * reach showNotification directly or through the event bus callback. showNotification drops
 * everything while the auto-login preference is off, and otherwise dispatches by type. The chat
 * types go through build, which appends the body to a per-conversation history and applies sound
 * and vibration preferences. createAndShowNotification then adds tap routing, a reply action and
 * watch actions, and posts under an id hashed from the conversation jid. The two per-jid maps grow
 * until clear or clearAll drops their entries.
 */
package com.renrivik.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.text.Html;

import com.renrivik.activities.QuickReplyActivity;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.beta.R;
import com.renrivik.events.Event;
import com.renrivik.events.RenriVikNotificationCreatedEvent;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.VersionUtils;
import com.renrivik.util.WearableConnectionManager;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenriVikNotificationManager {

    /**
     * Fixed id, so a repeated signed-out alert replaces the previous one instead of stacking.
     */
    public final static int SIGNED_OUT_ID = 12333;
    /**
     * Key under which the inline reply text is stored in the RemoteInput results; whatever reads
     * the reply must use the same key.
     */
    public static final String REMOTE_INPUT_REPLY_KEY = "IN_LINE_REPLY";
    /**
     * Used as the conversation key for system notifications, so their history, channel and avatar
     * lookups share one entry separate from real conversations.
     */
    private static final String SYSTEM_NON_JID = "NOT_A_JID";
    /**
     * Salts are hashed together with a jid so that the dismiss, retry and chat notifications of
     * one conversation get different ids or request codes; they are public so other classes can
     * rebuild the same id, for example through clear.
     */
    public final static String DISMISS_SALT = "dismiss";
    public final static String RETRY_SALT = "retry";
    public final static String CHAT_NOTIFICATION_SALT = "CHAT_SALTY_SALT";
    private final NotificationManager notificationManager;
    private final RenriVikPrefs prefs;
    private final AvatarProvider avatarProvider;

    private final Context context;
    private final WearableConnectionManager wearableConnectionManager;

    /**
     * Bodies shown so far for each conversation jid, in arrival order; build appends to it, and
     * clear or clearAll empties it, and it feeds the expanded text.
     */
    private Map<String, List<String>> notificationMessages = new HashMap<>();
    /**
     * Latest body per jid from mention, one-to-one, room invite and failed notifications; when
     * present it becomes the collapsed text, even for later plain MESSAGE notifications.
     */
    private Map<String, String> notificationTopPriorityMessages = new HashMap<>();

    /**
     * Dependencies are only stored; nothing is posted until an event or a call arrives.
     */
    public RenriVikNotificationManager(
            NotificationManager notificationManager,
            RenriVikPrefs prefs,
            AvatarProvider avatarProvider,
            Context context,
            WearableConnectionManager wearableConnectionManager
    ) {
        this.notificationManager = notificationManager;
        this.prefs = prefs;
        this.avatarProvider = avatarProvider;
        this.context = context;
        this.wearableConnectionManager = wearableConnectionManager;
        // The manager receives RenriVikNotificationCreatedEvent through onEventBackgroundThread
        // once it is registered here.
        Event.eventBus.register(this);
    }

    public void showNotification(RenriVikNotification notification) {
        boolean isLoggedIn = prefs.autoLogin().get();

        // With auto-login off the notification is silently dropped; any type not matched below is
        // shown like a one-to-one message.
        if (isLoggedIn) {
            switch (notification.getNotificationType()) {
                case ROOM_INVITE:
                    showRoomInviteNotification(notification);
                    break;
                case MESSAGE:
                    showMessageNotification(notification);
                    break;
                case FAILED_MESSAGE:
                    showFailedMessageNotification(notification);
                    break;
                case MENTION:
                    showMentionNotification(notification);
                    break;
                case OTO_MESSAGE:
                    showOtoMessageNotification(notification);
                    break;
                case TEST:
                case DEBUG:
                    showSystemNotification(notification);
                    break;
                default:
                    showOtoMessageNotification(notification);
            }
        }
    }

    /**
     * Mention, message, one-to-one and room invite each post NOTIFICATION_RECEIVED; failed and
     * system notifications do not.
     */
    private void showMentionNotification(RenriVikNotification notification) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_RECEIVED).post();
        // Stored before building, because build reads this map to choose the collapsed text.
        notificationTopPriorityMessages.put(notification.getContextJid(), notification.getBody());
        createAndShowNotification(notification);
    }

    private void showMessageNotification(RenriVikNotification notification) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_RECEIVED).post();
        createAndShowNotification(notification);
    }

    /**
     * Failed sends use their own retry notification instead of build, so their body goes into the
     * top-priority map but not into the conversation history.
     */
    private void showFailedMessageNotification(RenriVikNotification notification) {
        notificationTopPriorityMessages.put(notification.getContextJid(), notification.getBody());
        createAndShowRetryNotification(notification);
    }

    private void showOtoMessageNotification(RenriVikNotification notification) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_RECEIVED).post();
        notificationTopPriorityMessages.put(notification.getContextJid(), notification.getBody());
        createAndShowNotification(notification);
    }

    private void showRoomInviteNotification(RenriVikNotification notification) {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_RECEIVED).post();
        notificationTopPriorityMessages.put(notification.getContextJid(), notification.getBody());
        createAndShowNotification(notification);
    }

    private void showSystemNotification(RenriVikNotification notification) {

        // Copies only body, title and ticker under the fixed system key, so the sender and the
        // original jid are dropped.
        RenriVikNotification systemNotification = RenriVikNotification.newBuilder(SYSTEM_NON_JID)
                .body(notification.getBody())
                .title(notification.getTitle())
                .ticker(notification.getTicker())
                .build();

        NotificationCompat.Builder builder = build(systemNotification);
        // With no content intent, tapping the notification opens nothing.
        builder.setContentIntent(null);
        // The id depends on the body, so system notifications with different bodies stack and one
        // with an identical body replaces the earlier one.
        int id = getNotificationId(SYSTEM_NON_JID + notification.getBody(), "");
        notificationManager.notify(id, builder.build());
    }

    /**
     * The request code is hashed from the jid with the dismiss salt, so each conversation keeps
     * its own dismiss PendingIntent; FLAG_UPDATE_CURRENT refreshes its extras when that
     * conversation posts again.
     */
    private PendingIntent getDeleteIntent(String jid) {
        int id = JIDUtils.getHashedJid(jid, DISMISS_SALT);

        Intent intent = DismissService.getDismissIntent(context, jid);

        return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The id becomes the request code, so callers pass the notification id to keep one routing
     * PendingIntent per conversation.
     */
    private PendingIntent getRoutingIntent(Intent intent, int id) {
        return PendingIntent.getService(
                context,
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void createAndShowNotification(RenriVikNotification notification) {
        NotificationCompat.Builder builder = build(notification);

        // The id depends only on the jid and the chat salt, so each new message replaces its
        // conversation's notification rather than adding one; build has already merged the earlier
        // bodies into the expanded text.
        int id = getNotificationId(notification.getContextJid(), CHAT_NOTIFICATION_SALT);

        Intent routingServiceIntent = NotificationRoutingService.createIntent(context, notification.getContextJid(), id);
        routingServiceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = getRoutingIntent(routingServiceIntent, id);
        builder.setContentIntent(pendingIntent);

        addWearableFunctionality(builder, notification, id);

        PendingIntent quickReplyPendingIntent;
        // Only message, mention and one-to-one notifications get a phone reply action; room
        // invites do not.
        if (notification.getNotificationType() == RenriVikNotification.NotificationType.MESSAGE ||
                notification.getNotificationType() == RenriVikNotification.NotificationType.MENTION ||
                    notification.getNotificationType() == RenriVikNotification.NotificationType.OTO_MESSAGE) {

            // On N and later this activity PendingIntent is replaced below and only the service
            // one is attached; below N the reply button opens QuickReplyActivity.
            Intent quickReplyActivityIntent = QuickReplyActivity.createIntent(context, notification, id);
            quickReplyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            quickReplyPendingIntent = PendingIntent.getActivity(
                    context,
                    id,
                    quickReplyActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            android.support.v4.app.NotificationCompat.Action quickReplyAction;

            // Drawer inline replies need RemoteInput support, present from N on; the typed text is
            // returned under REMOTE_INPUT_REPLY_KEY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Inline reply from the notification drawer goes through the routing service
                Intent viaNotificationRoutingServiceIntent = NotificationRoutingService.createIntent(context,
                        notification.getContextJid(), notification.getSenderId(), null, null, id);
                quickReplyPendingIntent = PendingIntent.getService(
                        context,
                        id,
                        viaNotificationRoutingServiceIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                RemoteInput replyInput = new RemoteInput.Builder(REMOTE_INPUT_REPLY_KEY)
                        .setLabel(context.getResources().getString(R.string.reply))
                        .build();

                quickReplyAction = new android.support.v4.app.NotificationCompat.Action.Builder(android.R.drawable.ic_menu_send,
                        context.getResources().getString(R.string.reply), quickReplyPendingIntent)
                        .addRemoteInput(replyInput)
                        .build();
            } else {
                // Below Lollipop the white reply icon is used; from Lollipop on, the black one.
                quickReplyAction = new android.support.v4.app.NotificationCompat.Action.Builder(
                        Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_reply_white : R.drawable.ic_reply_black,
                        context.getResources().getString(R.string.reply), quickReplyPendingIntent)
                        .build();
            }
            builder.addAction(quickReplyAction);
        }

        // Posting with an id already in use updates that conversation's notification in place.
        notificationManager.notify(id, builder.build());

        wearableConnectionManager.fireNotificationViewedOnTheWatchEvent();
    }

    /**
     * Bypasses build, so preferences, channel, history and watch actions are not applied; the
     * sender id is passed to the retry service in the sender-name slot.
     */
    private void createAndShowRetryNotification(RenriVikNotification notification) {
        String senderName = notification.getSenderId();

        String jid = notification.getContextJid();
        String body = notification.getBody();

        // Hashing the jid plus the body means two different failed bodies in one conversation give
        // two notifications, while the same body failing twice replaces the first.
        int id = getNotificationId(jid + body, RETRY_SALT);
        String text = context.getResources().getString(R.string.failed_to_send_message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_stat_renrivik);
        builder.setContentTitle(text);
        builder.setWhen(System.currentTimeMillis());
        builder.setDeleteIntent(getDeleteIntent(jid));

        builder.setContentText(body);

        Intent retryIntent = ReplyIntentService.retryMessageSend(context, id, jid, senderName, body);

        // The notification id doubles as request code, so each failed body keeps its own retry
        // extras.
        PendingIntent retry = PendingIntent.getService(context, id, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action retryAction = new NotificationCompat.Action.Builder(R.drawable.ic_stat_retry, context.getResources().getString(R.string.retry), retry).build();
        builder.addAction(retryAction);

        notificationManager.notify(id, builder.build());
    }

    @SuppressLint("NewApi")
    private NotificationCompat.Builder build(RenriVikNotification notification) {
        // Preferences are read on every call, so a change applies to the next notification.
        boolean prefVibrate = prefs.vibrate().get();
        boolean prefPlaySound = prefs.playSounds().get();
        String prefSoundUri = prefs.alertUri().get();
        String tickerText = notification.getTicker();

        // Creates the list on first use for a jid; every call then appends, so the list below
        // always has at least one entry.
        if (notificationMessages.get(notification.getContextJid()) == null) {
            notificationMessages.put(notification.getContextJid(), new ArrayList<String>());
        }

        notificationMessages.get(notification.getContextJid()).add(notification.getBody());

        NotificationCompat.Builder builder = createBuilderAccordingToSdk(notification, prefVibrate);
        builder.setSmallIcon(R.drawable.ic_stat_renrivik);
        builder.setTicker(tickerText);
        builder.setContentTitle(notification.getTitle());
        builder.setWhen(System.currentTimeMillis());
        builder.setDeleteIntent(getDeleteIntent(notification.getContextJid()));
        // Accent color for the small icon and header.
        builder.setColor(context.getResources().getColor(R.color.launcher_icon_color));

        // Without an avatar the large icon stays unset.
        Bitmap avatarForPhone = avatarProvider.getAvatarForPhone(notification.getContextJid());
        if (avatarForPhone != null) {
            builder.setLargeIcon(avatarForPhone);
        }

        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.setBigContentTitle(notification.getTitle());

        // Example: bodies "hi" then "there" give "hi<br>there<br>", shown as two lines after HTML
        // parsing; a single body is shown as is, without a break.
        if (null != notificationMessages.get(notification.getContextJid()) && notificationMessages.get(notification.getContextJid()).size() > 1) {
            StringBuilder allMessages = new StringBuilder();

            for (String message : notificationMessages.get(notification.getContextJid())) {
                allMessages.append(message).append("<br>");
            }

            notificationStyle.bigText(Html.fromHtml(allMessages.toString()));
        } else {
            notificationStyle.bigText(Html.fromHtml(notificationMessages.get(notification.getContextJid()).get(0)));
        }

        builder.setStyle(notificationStyle);

        // Example: a mention "ping" followed by a plain message "ok" for the same jid keeps "ping"
        // as the collapsed text, because MESSAGE does not update the map, while the expanded text
        // lists both.
        if (notificationTopPriorityMessages.containsKey(notification.getContextJid())) {
            builder.setContentText(Html.fromHtml(notificationTopPriorityMessages.get(notification.getContextJid())));
        } else {
            builder.setContentText(Html.fromHtml(notification.getBody()));
        }

        // DEFAULT_SOUND is used only when sounds are on and no custom URI is set. DEFAULT_VIBRATE
        // follows the vibrate preference.
        int theDefault = 0;
        if (prefPlaySound) {
            if (prefSoundUri.length() > 0) {
                builder.setSound(Uri.parse(prefSoundUri));
            } else {
                theDefault |= Notification.DEFAULT_SOUND;
            }
        }

        if (prefVibrate) {
            theDefault |= Notification.DEFAULT_VIBRATE;
        }

        // With sounds off and vibrate off the defaults are 0, so no default sound or vibration is
        // used.
        builder.setDefaults(theDefault);
        return builder;
    }

    @SuppressLint("NewApi")
    private NotificationCompat.Builder createBuilderAccordingToSdk(RenriVikNotification notification, boolean enableVibration) {
        NotificationCompat.Builder builder;

        if (VersionUtils.isBuildVersionOreoOrLater()) {
            String chanelId = notification.getContextJid();
            CharSequence chanelName = notification.getTitle();
            String chanelDescription = notification.getTitle();
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channelEntity = new NotificationChannel(chanelId, chanelName, importance);
            channelEntity.setDescription(chanelDescription);
            channelEntity.enableLights(true);
            channelEntity.enableVibration(enableVibration);

            notificationManager.createNotificationChannel(channelEntity);
                builder = new NotificationCompat.Builder(context);
        } else {
            builder = new NotificationCompat.Builder(context);
            // Before Oreo, the priority is set on the notification itself, in place of channel
            // importance.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        return builder;
    }

    /**
     * Cancels only the system notification; the per-jid history and collapsed text are kept.
     */
    public void clearNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * Recomputes the id from the jid and salt the same way posting did, cancels it, then drops the
     * conversation's history and collapsed text, so the next notification starts with only its own
     * body.
     */
    public void clear(String jid, String salt) {
        Integer id = getNotificationId(jid, salt);
        if (id != null) {
            clearNotification(id);
        }

        notificationMessages.remove(jid);
        notificationTopPriorityMessages.remove(jid);
    }

    /**
     * Cancels every notification the app has posted, including retry and signed-out ones, and
     * empties both maps.
     */
    public void clearAll() {
        notificationManager.cancelAll();
        notificationMessages.clear();
        notificationTopPriorityMessages.clear();
    }

    /**
     * Passing the same jid and salt yields the id used when posting, which clear relies on.
     */
    private int getNotificationId(String jid, String salt) {
            return JIDUtils.getHashedJid(jid, salt);
    }

    /**
     * Event bus callback delivered on a background thread, so building and avatar loading run off
     * the main thread.
     */
    public void onEventBackgroundThread(RenriVikNotificationCreatedEvent event) {
        showNotification(event.getNotification());
    }

    /**
     * The watch voice reply offers the canned responses as choices; the result, under
     * "extra_voice_reply", goes to NotificationHandlerService with the conversation, sender and
     * title.
     */
    private void addVoiceReplyWearableAction(NotificationCompat.WearableExtender wearableExtender,
                                             RenriVikNotification renriVikNotification, int notId) {
        String replyLabel = context.getResources().getString(R.string.notification_action_reply);

        String[] replyChoices = context.getResources().getStringArray(R.array.canned_responses);
        RemoteInput remoteInput = new RemoteInput.Builder("extra_voice_reply")
                .setLabel(replyLabel)
                .setChoices(replyChoices)
                .build();

        PendingIntent replyPendingIntent =
                PendingIntent.getService(context, notId,
                        NotificationHandlerService.createSendVoiceReplyIntent(context,
                                renriVikNotification.getContextJid(),
                                renriVikNotification.getSenderId(),
                                renriVikNotification.getTitle())
                        ,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(R.drawable.ic_full_reply,
                        replyLabel, replyPendingIntent)
                        .addRemoteInput(remoteInput)
                        .build();

        wearableExtender.addAction(action);
    }

    private void addThumbsUpWearableAction(NotificationCompat.WearableExtender wearableExtender,
                                           RenriVikNotification renriVikNotification, int notId) {
        String thumbsUpText = context.getResources().getString(R.string.emoticon_thumbs_up);
        // The offsets (notId+1, +2, +3) keep the three emoji PendingIntents apart; with one
        // request code, intents matching apart from extras would share one PendingIntent, and
        // FLAG_UPDATE_CURRENT would leave it with the last emoji's extras.
        NotificationCompat.Action thumbsUpAction = getWearableAction(thumbsUpText,
                R.drawable.thumbs_up, notId + 1, renriVikNotification);

        wearableExtender.addAction(thumbsUpAction);
    }

    private void addThumbsDownWearableAction(NotificationCompat.WearableExtender wearableExtender,
                                             RenriVikNotification renriVikNotification, int notId) {
        String thumbsDownText = context.getResources().getString(R.string.emoticon_thumbs_down);
        NotificationCompat.Action thumbsDownAction = getWearableAction(thumbsDownText,
                R.drawable.thumbs_down, notId + 2, renriVikNotification);

        wearableExtender.addAction(thumbsDownAction);
    }

    private void addShrugWearableAction(NotificationCompat.WearableExtender wearableExtender,
                                        RenriVikNotification renriVikNotification, int notId) {
        String shrugText = context.getResources().getString(R.string.emoticon_shrug);
        NotificationCompat.Action shrugAction = getWearableAction(shrugText,
                R.drawable.shrug, notId + 3, renriVikNotification);

        wearableExtender.addAction(shrugAction);
    }

    /**
     * Builds one tap-to-send watch action whose label is also the reply text sent to the
     * conversation.
     */
    private NotificationCompat.Action getWearableAction(String text, int iconResId,
                                                        int uniqueRequestCode, RenriVikNotification renriVikNotification) {
        PendingIntent pendingIntent =
                PendingIntent.getService(context, uniqueRequestCode,
                        NotificationHandlerService.createSendWearActionReplyIntent(context,
                                renriVikNotification.getContextJid(),
                                renriVikNotification.getSenderId(),
                                renriVikNotification.getTitle(),
                                text)
                        ,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Action.Builder(iconResId, text, pendingIntent).build();
    }

    private void addWearableFunctionality(NotificationCompat.Builder builder,
                                          RenriVikNotification renriVikNotification, int notId) {

        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender()
                        .setHintHideIcon(false);

        // Room jids get the bundled large icon as background; user jids get their wear avatar, or
        // that icon if there is none; jids that are neither get no background.
        if (JIDUtils.isRoomJid(renriVikNotification.getContextJid())) {
            wearableExtender.setBackground(BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.content_icon_large));
        } else if (JIDUtils.isUserJid(renriVikNotification.getContextJid())){
            Bitmap avatar = avatarProvider.getAvatarForWear(renriVikNotification.getContextJid());
            if (avatar != null) {
                wearableExtender.setBackground(avatar);
            } else {
                wearableExtender.setBackground(BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.content_icon_large));
            }

        }

        // Every chat notification gets all four watch actions, including room invites, which have
        // no phone reply action.
        addVoiceReplyWearableAction(wearableExtender, renriVikNotification, notId);
        addThumbsUpWearableAction(wearableExtender, renriVikNotification, notId);
        addThumbsDownWearableAction(wearableExtender, renriVikNotification, notId);
        addShrugWearableAction(wearableExtender, renriVikNotification, notId);

        builder.extend(wearableExtender);
    }

    /**
     * The id comes from the jid and the retry salt, so a conversation has one watch-reply retry
     * notification and a newer failure replaces it; the phone action retries through
     * NotificationRoutingService and the watch action through NotificationHandlerService.
     */
    public void createAndShowWearableRetryNotification(String contextJid, String senderId,
                                               String senderName, String text) {
        int id = getNotificationId(contextJid, RETRY_SALT);

        String retryString = context.getResources().getString(R.string.retry);
        String title = retryString + " replying to " + senderName;
        String errorMessage = context.getResources().getString(R.string.failed_to_send_message_wearable);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_stat_renrivik);
        builder.setTicker(errorMessage);
        builder.setContentTitle(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setDeleteIntent(getDeleteIntent(contextJid));

        builder.setContentText(errorMessage);

        Intent retryIntent =
                NotificationRoutingService.createIntent(context, contextJid, senderId, senderName,
                        text, id);
        PendingIntent retry = PendingIntent.getService(context, id, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action phoneRetryAction = new NotificationCompat.Action.Builder(
                R.drawable.ic_stat_retry, retryString, retry).build();

        builder.addAction(phoneRetryAction);

        PendingIntent retryOnWatch =
                PendingIntent.getService(context, id,
                        NotificationHandlerService.createRetryAction(context,
                                contextJid,
                                senderId,
                                senderName,
                                text,
                                id)
                        ,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action watchRetryAction = new NotificationCompat.Action.Builder(
                R.drawable.ic_stat_retry, retryString, retryOnWatch).build();

        // Once actions are added to the wearable extender, the watch shows them in place of the
        // phone action.
        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender()
                        .setHintHideIcon(false)
                        .addAction(watchRetryAction)
                        .setBackground(BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.content_icon_large));
        builder.extend(wearableExtender);

        Notification notif = builder.build();
        notificationManager.notify(id, notif);
    }

    /**
     * This one applies the vibrate preference through the defaults and, unlike chat notifications,
     * has no delete or content intent.
     */
    public void createSignedOutNotification() {
        boolean prefVibrate = prefs.vibrate().get();
        boolean prefPlaySound = prefs.playSounds().get();
        String prefSoundUri = prefs.alertUri().get();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_stat_renrivik);
        builder.setContentText(context.getString(R.string.oauth_token_error_message));
        builder.setContentTitle(context.getString(R.string.signed_out));
        builder.setWhen(System.currentTimeMillis());

        builder.setColor(context.getResources().getColor(R.color.blue));

        // Example: sounds on with a custom URI and vibrate on gives setSound with that URI and
        // defaults of DEFAULT_VIBRATE only.
        int theDefault = 0;
        if (prefPlaySound) {
            if (prefSoundUri.length() > 0) {
                builder.setSound(Uri.parse(prefSoundUri));
            } else {
                theDefault |= Notification.DEFAULT_SOUND;
            }
        }

        if (prefVibrate) {
            theDefault |= Notification.DEFAULT_VIBRATE;
        }

        builder.setDefaults(theDefault);
        Notification notif = builder.build();
        // With the fixed id, sign-out alerts replace each other, and
        // clearNotification(SIGNED_OUT_ID) removes the alert.
        notificationManager.notify(SIGNED_OUT_ID, notif);
    }
}
