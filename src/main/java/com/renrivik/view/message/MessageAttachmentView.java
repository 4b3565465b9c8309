/*
 * Displays a message with an attachment but without an image or video preview: header, avatar,
 * date divider, text body with a show more/less accessory, and the attachment info line.
 * setMessage passes the message to each child and to comboAvatarViewCoordinator, which also needs
 * setPreviousMessage. State, sharing, retry and getMessage are all delegated to the
 * CoreMessageView, so these behave exactly as they do in that view.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.pspdfkit.R;

/**
 * A message view that renders attachment metadata
 */
public class MessageAttachmentView extends AbstractMessageRelativeLayout implements MediaPreview, RetryableMessageView,
                                                                        ShareableMessageView, StatefulMessageView {

    /**
     * The imported R is com.pspdfkit.R, so app ids need the full com.renrivik.beta.R prefix. Only
     * avatar uses the imported R.
     */
    @BindView(com.renrivik.beta.R.id.headerView) HeaderMessageView headerView;
    @BindView(com.renrivik.beta.R.id.message) CoreMessageView messageView;
    @BindView(com.renrivik.beta.R.id.showMoreLessView) ShowMoreLessView showMoreLessView;
    @BindView(com.renrivik.beta.R.id.attachmentInfoView) MessageAttachmentInfoView infoView;
    @BindView(com.renrivik.beta.R.id.dateDivider) DateHeaderView dateDivider;
    @BindView(R.id.icon) ImageView avatar;

    /**
     * Filled by the app component in init, before any setMessage call.
     */
    ComboAvatarViewCoordinator comboAvatarViewCoordinator;

    /**
     * Protected, so subclasses can reach the listener stored by setMediaClickListener.
     */
    protected MediaClickListener mediaClickListener;

    public MessageAttachmentView(Context context) {
        super(context);
        // All four constructors end in init, so views made in code or from XML get the same setup.
        init();
    }

    public MessageAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MessageAttachmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        // Order matters: injection first, then inflate adds the layout as children of this view,
        // then ButterKnife.bind(this) can find the ids among those children.
        RenriVikApplication.getComponent(getContext()).inject(this);
        inflate(getContext(), com.renrivik.beta.R.layout.message_attachment_view, this);
        ButterKnife.bind(this);

        // Links the accessory once at setup, not once per message.
        messageView.setAccessoryView(showMoreLessView);
    }

    @Override public void setMessage(RenriVikMessage message) {
        super.setMessage(message);

        // The coordinator is given the views and the message before each child is set, as in
        // MessageAttachmentPreview.
        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
        headerView.setMessage(message);
        messageView.setMessage(message);
        infoView.setMessage(message);
    }

    @Override public RenriVikMessage getMessage() {
        // Returns the message held by messageView, which setMessage passed to it.
        return messageView.getMessage();
    }

    @Override public void setPreviousMessage(RenriVikMessage item) {
        comboAvatarViewCoordinator.setPreviousMessage(item);
    }

    @Override public void setMediaClickListener(final MediaClickListener listener) {
        mediaClickListener = listener;
    }

    @Override public String getShareableMessage() {
        return messageView.getShareableMessage();
    }
    @Override public void restoreState(StatefulMessageView.ViewState state) {
        // Only the text view holds state here; unlike MessageAttachmentPreview, there is no reveal
        // state to restore.
        messageView.restoreState(state);
    }

    @Override public void setOnViewStateChangedListener(StatefulMessageView.OnViewStateChangedListener listener) {
        messageView.setOnViewStateChangedListener(listener);
    }

    @Override public void setRetryMessageListener(RetryMessageListener listener) {
        messageView.setRetryMessageListener(listener);
    }
}
