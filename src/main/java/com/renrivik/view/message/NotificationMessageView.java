/*
 * Renders room events as one line of text: emotes, topic changes or clears, guest access toggles
 * and any other message are formatted from bound string resources with the sender's display name
 * or the body. initialize inflates and binds the layout, sets a white background, adds a
 * pressed-state animator on API 21 and later, and sets a link movement method on the text.
 * setMessage picks the template, and getShareableMessage returns whatever text is shown.
 */
package com.renrivik.view.message;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.beta.R;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageFormat;
import com.renrivik.model.RenriVikMessageType;
import com.renrivik.renderEngine.ChatLinkMovementMethod;

class NotificationMessageView extends AbstractMessageRelativeLayout implements MessageView, ShareableMessageView {
    @BindString(R.string.emote)
    String emoteNotification;

    @BindString(R.string.topic_change)
    String topicChangeNotification;

    @BindString(R.string.topic_cleared)
    String topicClearedNotification;

    @BindString(R.string.guest_access_on)
    String guestAccessOnNotification;

    @BindString(R.string.guest_access_off)
    String guestAccessOffNotification;

    @BindString(R.string.other_notification)
    String otherNotification;

    @BindView(R.id.notification_message)
    MessageTextView notificationMessage;

    public NotificationMessageView(Context context) {
        super(context);
        initialize();
    }

    public NotificationMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NotificationMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    void initialize() {
        inflate(getContext(), R.layout.notification_message, this);
        ButterKnife.bind(this);
        setBackgroundResource(R.color.white);
        // StateListAnimator exists only from Lollipop on, so older devices skip the animator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final StateListAnimator animator = AnimatorInflater.loadStateListAnimator(getContext(), R.anim.signed_out_button_animator);
            setStateListAnimator(animator);
        }
        // The movement method lets touches on spans in the text, such as the guest access URLSpan,
        // be handled.
        notificationMessage.setMovementMethod(ChatLinkMovementMethod.getInstance());
    }

    @Override
    public RenriVikMessage getMessage() {
        return null;
    }

    @Override
    public void setMessage(RenriVikMessage message) {
        // Emotes are tested before the message type, so an emote takes the emote template whatever
        // its type. Its body must have at least three characters, because the first three are
        // dropped.
        if (message.isEmote()) {
            notificationMessage.render(String.format(emoteNotification, message.getDisplayName(), message.messageBody.substring(3)),
                    message.messageFormat == RenriVikMessageFormat.HTML);
        } else if (message.messageType == RenriVikMessageType.ROOM_TOPIC_CHANGE) {
            // Only an empty body counts as cleared; a null body falls to the change template,
            // where String.format writes it as null.
            if (message.messageBody != null && message.messageBody.isEmpty()) {
                notificationMessage.render(String.format(topicClearedNotification, message.getDisplayName()), message.messageFormat == RenriVikMessageFormat.HTML);
            } else {
                notificationMessage.render(String.format(topicChangeNotification, message.getDisplayName(), message.messageBody),
                    message.messageFormat == RenriVikMessageFormat.HTML);
            }
        } else if (message.messageType == RenriVikMessageType.GUEST_ACCESS_ENABLED) {
          SpannableStringBuilder sb = new SpannableStringBuilder(String.format(guestAccessOnNotification, message.getDisplayName()));
          sb.append(message.messageBody);
          // The span covers just the appended body: with a 20-character prefix and a 15-character
          // body, sb is 35 long and the link spans 20 to 35. The body must be non-null, because
          // its length is read.
          sb.setSpan(
                  new URLSpan(message.messageBody),
                  sb.length() - message.messageBody.length(),
                  sb.length(),
                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          // The guest access branches set the text directly, so the HTML flag used by render plays
          // no part there.
          notificationMessage.setText(sb);
        } else if (message.messageType == RenriVikMessageType.GUEST_ACCESS_DISABLED) {
          SpannableStringBuilder sb = new SpannableStringBuilder(String.format(guestAccessOffNotification, message.getDisplayName()));
          notificationMessage.setText(sb);
        } else {
            notificationMessage.render(String.format(otherNotification, message.messageBody),
                    message.messageFormat == RenriVikMessageFormat.HTML);
        }
    }

    @Override
    public void setPreviousMessage(RenriVikMessage item) {
    }

    @Override
    public String getShareableMessage() {
        return notificationMessage.getText().toString();
    }
}
