/*
 * Header row for a message, showing the sender name, the time and an edited marker. Construction
 * injects the session manager, inflates the header layout, binds the child views and caches the
 * current session's user. setMessage then fills the views, colouring the sender differently when
 * the message is the current user's. Tapping the sender posts a MessageSenderTappedEvent carrying
 * the sender's JID.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.events.MessageSenderTappedEvent;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.repositories.SessionManager;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.time.DateUtils;

import javax.inject.Inject;

/**
 * View that shows a message header.
 */
public class HeaderMessageView extends LinearLayout implements MessageView {

    @BindView(R.id.senderTextView)
    TextView senderTextView;

    @BindView(R.id.timeView)
    TextView timeView;

    @BindView(R.id.dotLabel)
    TextView dotView;

    @BindView(R.id.editedLabel)
    TextView editedView;

    /**
     * Set by setMessage; onClickSender reads its sender JID.
     */
    private RenriVikMessage message;
    private String messageId;
    /**
     * Read once at construction and left null if there was no session then; the sender colour
     * check receives it as it is.
     */
    private RenriVikUser currentUser;

    @Inject
    SessionManager sessionManager;

    public HeaderMessageView(Context context) {
        super(context);
        initialize();
    }

    public HeaderMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HeaderMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Injection runs first because setupCurrentUser uses sessionManager, and binding follows
     * inflation so that the bound views exist.
     */
    void initialize() {
        RenriVikApplication.getComponent(getContext()).inject(this);

        View v = inflate(getContext(), R.layout.message_header_view, this);
        ButterKnife.bind(this, v);

        setupCurrentUser();
    }

    private void setupCurrentUser() {
        RenriVikSession renriVikSession = sessionManager.getCurrentSession();
        if (renriVikSession != null) {
            currentUser = renriVikSession.user;
        }
    }

    @OnClick(R.id.senderTextView)
    void onClickSender() {
        new MessageSenderTappedEvent(message.getFromJid()).post();
    }

    /**
     * The dot and edited labels appear together, and only when the message has edits; GONE removes
     * them from the layout entirely.
     */
    @Override
    public void setMessage(RenriVikMessage message) {
        this.message = message;
        setSenderName(message);
        setMessageId(message.messageId);
        if (message.hasEdits()) {
            dotView.setVisibility(VISIBLE);
            editedView.setVisibility(VISIBLE);
        } else {
            dotView.setVisibility(GONE);
            editedView.setVisibility(GONE);
        }
        resetWidth();
        timeView.setText(DateUtils.formatTime(getContext(), message.getMillisEpoch()));
    }

    /**
     * A zero width with weight 1 makes LinearLayout size the sender text by leftover space rather
     * than by its content; a fresh params object is set on every bind.
     */
    private void resetWidth() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        senderTextView.setLayoutParams(params);
    }

    /**
     * The header ignores the previous message.
     */
    @Override
    public void setPreviousMessage(RenriVikMessage item) {
    }

    @Override
    public RenriVikMessage getMessage() {
        return getMessageInView();
    }

    public RenriVikMessage getMessageInView() {
        return message;
    }

    /**
     * The colour choice rests on JIDUtils.isMessageFromCurrentUser, using the user cached at
     * construction.
     */
    private void setSenderName(RenriVikMessage message) {
        senderTextView.setText(message.getDisplayName());

        if (JIDUtils.isMessageFromCurrentUser(message, currentUser)) {
            senderTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.base_message_view_children_senderTextView_textColor));
        } else {
            senderTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.base_message_view_children_senderTextView_textColor_for_senders));
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public TextView getSenderTextView() {
        return senderTextView;
    }
}
