/*
 * Decides, for one chat message row, which of the date divider, sender header and avatar are
 * shown, by comparing the message with the one before it. Callers first call setViews with the
 * row's views and message, which also wires avatar taps and long presses, then call
 * setPreviousMessage to choose visibility and fill the divider text. The private show and hide
 * helpers all act on the views and message stored by setViews. Date text uses the long date format
 * of the context given at construction.
 */
package com.renrivik.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.renrivik.events.MessageSenderTappedEvent;
import com.renrivik.fragment.UserInfoDialog;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageType;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.JIDUtils;
import com.renrivik.view.message.DateHeaderView;
import com.renrivik.view.message.HeaderMessageView;
import com.renrivik.view.message.IntegrationMessageView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * A class to help manage the combo view (avatar + header) elements.
 */
public class ComboAvatarViewCoordinator {
    private final AvatarProvider avatarProvider;
    private HeaderMessageView headerMessageView;
    private ImageView avatar;
    private RenriVikMessage message;
    private DateHeaderView dateDivider;
    private DateFormat dateFormat;
    /**
     * Weak so the coordinator does not keep the activity's fragment manager alive; it is set only
     * when an AppCompatActivity turns up in the context chain.
     */
    private WeakReference<android.support.v4.app.FragmentManager> fragmentManagerWeakReference;
    private UserInfoDialog dialog;

    public ComboAvatarViewCoordinator(Context context,
                                      AvatarProvider avatarProvider) {
        this.avatarProvider = avatarProvider;
        dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
    }

    /**
     * Must run before setPreviousMessage, which dereferences the stored message and views; each
     * call replaces them and installs fresh listeners.
     */
    public void setViews(HeaderMessageView headerMessageView, ImageView avatar, DateHeaderView dateDivider, final RenriVikMessage message, Context context) {
        this.headerMessageView = headerMessageView;
        this.avatar = avatar;
        this.dateDivider = dateDivider;
        this.message = message;
        // Walk the context chain to find the hosting activity's fragment manager.
        while (context instanceof ContextWrapper) {
            // If no AppCompatActivity is found, the reference keeps whatever value it had before,
            // which may be null.
            if (context instanceof AppCompatActivity)
                fragmentManagerWeakReference =
                        new WeakReference<>(((AppCompatActivity)context).getSupportFragmentManager());
            context = ((ContextWrapper)context).getBaseContext();
        }

        avatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the field when the tap happens, so it reports the sender of the message
                // last passed to setViews.
                new MessageSenderTappedEvent(ComboAvatarViewCoordinator.this.message.getFromJid()).post();
            }
        });

        avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // With no sender it returns false, leaving the long press unconsumed for other
                // handlers.
                if(ComboAvatarViewCoordinator.this.message.getFromJid() != null) {
                    dialog = new UserInfoDialog();
                    dialog.setJid(ComboAvatarViewCoordinator.this.message.getFromJid());
                    dialog.show(fragmentManagerWeakReference.get(), "UserInfoDialog");
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * A null previous message means the first row, so the divider, avatar and sender are all
     * shown. Otherwise the divider is hidden on the same calendar day and shown with the date on a
     * new day. Sender and avatar collapse only when the sender matches, the messages are under a
     * minute apart and the message is unedited: two unedited messages from the same JID 30 s apart
     * hide the second row's header and avatar.
     */
    public void setPreviousMessage(RenriVikMessage previousMessage) {
        if(previousMessage != null) {
            boolean isSameDay = DateUtils.isSameDay(new Date(message.getMillisEpoch()), new Date(previousMessage.getMillisEpoch()));
            boolean isEdited = message.hasEdits();
            boolean isPreviousMessageARoomTopicChange = previousMessage.messageType == RenriVikMessageType.ROOM_TOPIC_CHANGE;
            // A room topic change never counts as the same sender, so the message after it always
            // gets its header back.
            boolean isSamePerson = JIDUtils.equals(message.getFromJid(), previousMessage.getFromJid()) && !isPreviousMessageARoomTopicChange;
            // 60 * 1000 ms is one minute, and abs makes the order of the timestamps irrelevant:
            // 59,999 ms apart groups the rows, 60,000 ms does not.
            boolean isNearSameTime = Math.abs(message.getMillisEpoch() - previousMessage.getMillisEpoch()) < 60 * 1000;
            if(isSameDay) {
                hideDateDivider();
            } else {
                setDateDividerText(dateFormat.format(new Date(message.getMillisEpoch())));
                // For a supported card, showCardMode sets the divider text but leaves the
                // divider's visibility as it was.
                if(message.card != null && IntegrationMessageView.isCardSupported(message.card)) {
                    showCardMode();
                } else {
                    showAvatar();
                    showDateDivider();
                    checkEmote();
                }
            }
            // Runs after the date check, so its choice for the avatar wins. For example, two
            // messages seconds apart across midnight show the divider but still hide the avatar
            // and header.
            if(isSamePerson && isNearSameTime && !isEdited) {
                hideSender();
                hideAvatar();
            } else {
                if(message.card != null && IntegrationMessageView.isCardSupported(message.card)) {
                    showCardMode();
                } else {
                    showSender();
                    showAvatar();
                    checkEmote();
                }
            }
        } else {
            showDateDivider();
            showAvatar();
            setDateDividerText(dateFormat.format(new Date(message.getMillisEpoch())));
            showSender();
            checkEmote();
        }
    }

    /**
     * Hides only the sender name, so the time and header stay visible. It is called after
     * showSender so it can override that method's VISIBLE.
     */
    private void checkEmote() {
        if(message.isEmote()) {
            headerMessageView.getSenderTextView().setVisibility(View.GONE);
        } else {
            headerMessageView.getSenderTextView().setVisibility(View.VISIBLE);
        }
    }

    protected void showDateDivider() {
        dateDivider.setVisibility(View.VISIBLE);
    }

    protected void hideDateDivider() {
        dateDivider.setVisibility(View.GONE);
    }

    private void setDateDividerText(CharSequence text) {
        dateDivider.setText(text);
    }

    /**
     * Shows the sender name, time and header view.
     */
    public void showSender() {
        headerMessageView.getSenderTextView().setVisibility(View.VISIBLE);
        headerMessageView.getTimeView().setVisibility(View.VISIBLE);
        headerMessageView.setVisibility(View.VISIBLE);
    }

    public void hideSender() {
        headerMessageView.getSenderTextView().setVisibility(View.GONE);
        headerMessageView.getTimeView().setVisibility(View.GONE);
        headerMessageView.setVisibility(View.GONE);
    }

    /**
     * Picks the avatar source from the sender. User and room JIDs get a JID-based avatar, other
     * senders with a display name get an integration avatar, and anything else leaves a blank
     * slot.
     */
    private void showAvatar() {
        avatar.setVisibility(View.VISIBLE);
        if(JIDUtils.isUserJid(message.getFromJid()) || JIDUtils.isRoomJid(message.getFromJid())) {
            avatarProvider.setAvatarOnImageView(message.getFromJid(), avatar, message.displayName);
        } else if(message.getDisplayName() != null) {
            avatarProvider.setIntegrationAvatarOnImageView(message.getDisplayName(), avatar);
        } else {
            hideAvatarVisibility();
        }
    }

    /**
     * INVISIBLE keeps the avatar's layout space, unlike hideAvatar's GONE, so the row stays
     * aligned with rows that do show one.
     */
    private void hideAvatarVisibility() {
        avatar.setVisibility(View.INVISIBLE);
    }

    private void hideAvatar() {
        avatar.setVisibility(View.GONE);
    }

    /**
     * Cards hide both the avatar and the header but still get the date text, so the divider reads
     * correctly whenever it is visible.
     */
    private void showCardMode() {
        hideAvatar();
        hideSender();
        setDateDividerText(dateFormat.format(new Date(message.getMillisEpoch())));
    }
}
