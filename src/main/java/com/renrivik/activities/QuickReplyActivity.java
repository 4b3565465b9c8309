/*
 * Shows one chat notification as a small reply screen and either sends a typed reply or opens the
 * full chat. createIntent packs the notification and its id into the intent. onCreate reads them
 * back, looks up the chat host to pick a display name, fills the avatar, title, body and input
 * hint, and wires the two buttons. Both send and openChat post an analytics event, hand the work
 * to a service together with the notification id, and finish the screen.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.beta.R;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.NotificationRoutingService;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.services.ReplyIntentService;
import com.renrivik.util.AvatarProvider;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * The reply box that a chat notification's Reply action opens before Android N. The reply goes out
 * through ReplyIntentService, so a failed send ends in a retry notification.
 */
public class QuickReplyActivity extends AppCompatActivity {
    /**
     * Keys shared by createIntent and onCreate; renaming one side alone leaves onCreate with a
     * null notification.
     */
    private static final String EXTRA_NOTIFICATION = "notification";
    private static final String EXTRA_NOTIFICATION_ID = "notificationId";

    @Inject AvatarProvider avatarProvider;
    @Inject RepositoryManager repositoryManager;
    @Inject RenriVikNotificationManager notificationManager;

    private RenriVikNotification notification;
    private int notificationId;
    private EditText input;

    public static Intent createIntent(Context context, RenriVikNotification notification, int notificationId) {
        Intent intent = new Intent(context, QuickReplyActivity.class);
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.quick_reply_activity);
        notification = getIntent().getParcelableExtra(EXTRA_NOTIFICATION);
        // A missing id falls back to 0, which is then passed on unchanged to both services.
        notificationId = getIntent().getIntExtra(EXTRA_NOTIFICATION_ID, 0);

        // The notification extra must be present, because onCreate uses it without a null check.
        // An intent not built by createIntent fails here.
        String jid = notification.getContextJid();
        ChatHost host = repositoryManager.getChatHost(jid);
        // When the repository has no host for the jid, the notification title doubles as the name
        // for the avatar and the hint.
        String name = host == null ? notification.getTitle() : host.name;
        avatarProvider.setAvatarOnImageView(jid, (ImageView) findViewById(R.id.quick_reply_avatar), name);
        ((TextView) findViewById(R.id.quick_reply_title)).setText(notification.getTitle());
        ((TextView) findViewById(R.id.quick_reply_message)).setText(Html.fromHtml(notification.getBody()));
        input = (EditText) findViewById(R.id.quick_reply_input);
        input.setHint(getString(R.string.quick_reply_hint, name));
        findViewById(R.id.quick_reply_send).setOnClickListener(v -> send());
        findViewById(R.id.quick_reply_open).setOnClickListener(v -> openChat());
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.QUICK_REPLY).post();
    }

    private void send() {
        // Whitespace-only input such as "   " trims to "", and the method returns without sending
        // or closing, so the box stays open.
        String text = input.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.QUICK_REPLY_MESSAGE_SENT).post();
        String jid = notification.getContextJid();
        // The chat notification for this jid is cleared before the send starts, so it is gone
        // while the reply is in flight.
        notificationManager.clear(jid, RenriVikNotificationManager.CHAT_NOTIFICATION_SALT);
        startService(ReplyIntentService.retryMessageSend(this, notificationId, jid, notification.getSenderId(), text));
        finish();
    }

    private void openChat() {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.QUICK_REPLY_OPEN_APP_BUTTON_TAPPED).post();
        // Opening goes through NotificationRoutingService with the same jid and notification id
        // rather than starting the chat screen directly.
        startService(NotificationRoutingService.createIntent(this, notification.getContextJid(), notificationId));
        finish();
    }
}
