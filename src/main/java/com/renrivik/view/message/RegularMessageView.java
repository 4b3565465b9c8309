/*
 * Shows an ordinary chat message: a header, the message text with a show-more toggle, an avatar
 * and a date divider. initialize injects the avatar coordinator, then inflates and binds the
 * layout. setMessage has the coordinator arrange the avatar, header and divider, and passes the
 * message to the header and text views. Getting the message, sharing, view state and retry
 * listening are all delegated to the text view.
 */
package com.renrivik.view.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.pspdfkit.R;

public class RegularMessageView extends AbstractMessageRelativeLayout implements MessageView, RetryableMessageView, ShareableMessageView, StatefulMessageView {

    @BindView(com.renrivik.beta.R.id.headerView)
    HeaderMessageView headerView;

    @BindView(com.renrivik.beta.R.id.message)
    CoreMessageView messageView;

    @BindView(com.renrivik.beta.R.id.showMoreLessView)
    ShowMoreLessView showMoreLessView;

    @BindView(R.id.icon)
    ImageView avatar;

    @BindView(com.renrivik.beta.R.id.dateDivider)
    DateHeaderView dateDivider;

    ComboAvatarViewCoordinator comboAvatarViewCoordinator;

    /**
     * This is the only constructor, and it takes just a Context, so the view can be built in code,
     * as the factory does, but not inflated from XML.
     */
    public RegularMessageView(Context context) {
        super(context);
        initialize();
    }

    public void initialize() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        final View v = inflate(getContext(), com.renrivik.beta.R.layout.regular_message, this);
        // inflate with this as root returns this, so binding against v searches the children just
        // added.
        ButterKnife.bind(this, v);
        messageView.setAccessoryView(showMoreLessView);
    }

    @Override
    public void setPreviousMessage(RenriVikMessage item) {
        comboAvatarViewCoordinator.setPreviousMessage(item);
    }

    @Override
    @SuppressLint("NewApi")
    public void setMessage(RenriVikMessage message) {
        super.setMessage(message);
        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
        headerView.setMessage(message);
        messageView.setMessage(message);
    }

    @Override
    public RenriVikMessage getMessage() {
        return messageView.getMessage();
    }

    @Override
    public String getShareableMessage() {
        return messageView.getShareableMessage();
    }

    @Override
    public void restoreState(StatefulMessageView.ViewState state) {
        messageView.restoreState(state);
    }

    @Override
    public void setOnViewStateChangedListener(StatefulMessageView.OnViewStateChangedListener listener) {
        messageView.setOnViewStateChangedListener(listener);
    }

    @Override
    public void setRetryMessageListener(RetryMessageListener listener) {
        // The factory calls this right after construction with its retry listener, and the text
        // view keeps it.
        messageView.setRetryMessageListener(listener);
    }
}
