/*
 * Binds one message row and relays what the user does with it. The adapter sets the message, the
 * preceding message and a state manager, then restores the saved view state; each step acts only
 * on the interfaces the item view implements. Reveal and show-more toggles go back to the manager
 * with the holder's adapter position. Media clicks open a file viewer from the hosting Activity,
 * and long clicks on shareable views post a MessageSelectedEvent.
 */
package com.renrivik.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import butterknife.ButterKnife;

import com.renrivik.events.MessageSelectedEvent;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.util.IntentUtils;
import com.renrivik.view.message.MediaPreview;
import com.renrivik.view.message.MessageView;
import com.renrivik.view.message.ShareableMessageView;
import com.renrivik.view.message.StatefulMessageView;

public class MessageViewHolder extends MessageListViewHolder implements View.OnLongClickListener,
        MediaPreview.MediaClickListener, StatefulMessageView.OnViewStateChangedListener {

    private MessageViewStateListManager stateListManager;

    public MessageViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setMessage(final RenriVikMessage message) {
        if (itemView instanceof MessageView) {
            ((MessageView) itemView).setMessage(message);
            // Long clicks are wired only for MessageView rows; onLongClick then acts only if the
            // view is also shareable.
            itemView.setOnLongClickListener(this);

        }
        if (itemView instanceof MediaPreview) {
            ((MediaPreview) itemView).setMediaClickListener(this);
        }
    }

    @Override
    public void onMediaClick(final View view, final String viewUri, final String shareUri) {
        // The Activity is null when none is found among the view's context wrappers, and it is
        // passed on as is.
        IntentUtils.openFileViewer(getActivity(view), viewUri, shareUri);
    }

    public void setPreviousImage(final RenriVikMessage item) {
        if (itemView instanceof MessageView) {
            ((MessageView) itemView).setPreviousMessage(item);
        }
    }

    public void setStateListManager(final MessageViewStateListManager stateListManager) {
        this.stateListManager = stateListManager;
    }

    public void restoreState(final StatefulMessageView.ViewState state) {
        // The holder becomes the view's listener here, so each later toggle is forwarded to
        // stateListManager; views that are not stateful are left alone.
        if (itemView instanceof StatefulMessageView) {
            ((StatefulMessageView) itemView).restoreState(state);
            ((StatefulMessageView) itemView).setOnViewStateChangedListener(this);
        }
    }

    @Override
    public void onRevealChanged(boolean isRevealed) {
        if (stateListManager != null) {
            // getAdapterPosition counts the header row; the manager subtracts one to reach the
            // message.
            stateListManager.onRevealChanged(getAdapterPosition(), isRevealed);
        }
    }

    @Override
    public void onShowMoreChanged(final boolean isShowMore) {
        if (stateListManager != null) {
            stateListManager.onShowMoreChanged(getAdapterPosition(), isShowMore);
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        boolean consumed = false;
        // A shareable view must also be a MessageView, as the cast that reads its message
        // requires; returning true consumes the long click.
        if (itemView instanceof ShareableMessageView) {
            new MessageSelectedEvent(((MessageView) itemView).getMessage(), ((ShareableMessageView) itemView).getShareableMessage()).post();
            consumed = true;
        }
        return consumed;
    }

    /**
     * Walks outward through base contexts from the view's context until it reaches an Activity;
     * returns null when the chain ends without one.
     */
    private Activity getActivity(final View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

}
