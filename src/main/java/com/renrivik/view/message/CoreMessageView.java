/*
 * Renders one chat message's text with its send state. The text colour depends on whether the
 * message is an emote, the alpha and retry button depend on status, and the text is hidden when
 * there is nothing to show. A failed message offers a dialog that hands retry or delete to a
 * RetryMessageListener. Sharing yields a file URL, optionally followed by the body, or else the
 * displayed text. Expanding and collapsing long text works with a ShowMoreLessView set through
 * setAccessoryView, which restoreState then uses directly.
 */
package com.renrivik.view.message;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.events.MessageConfirmedEvent;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.renderEngine.ChatLinkMovementMethod;
import com.renrivik.repositories.UserRepository;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CoreMessageView extends RelativeLayout
                            implements ExpandingTextView.ExpandingViewListener, RetryableMessageView, ShareableMessageView,
                                        StatefulMessageView {
    /**
     * Alpha for failed and unconfirmed messages; confirmed messages draw fully opaque.
     */
    private static final float UNCONFIRMED_ALPHA = .4f;
    RenriVikPrefs prefs;
    UserRepository userRepo;
    @BindView(R.id.messageTextView) MessageTextView messageTextView;
    @BindView(R.id.fail_button) ImageButton failButton;
    @BindView(R.id.edited) View editIcon;
    ShowMoreLessView showMoreLessView;
    protected RenriVikMessage message;
    private RetryMessageListener retryListener;
    private String messageId;
    FileUrlResolver urlResolver;

    public CoreMessageView(Context context) {
        super(context);
        init();
    }

    public CoreMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoreMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setAccessoryView(ShowMoreLessView view) {
        showMoreLessView = view;
        if (showMoreLessView != null) {
            // On each state change, the arrow rotation, the text expand or collapse, and the fade
            // run together as one animation set.
            showMoreLessView.setOnStateChangedListener(new ShowMoreLessView.OnStateChangedListener() {
                @Override
                public void onStateChanged(ShowMoreLessView.ViewState viewState) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    ArrayList<Animator> animatorList = new ArrayList<Animator>();
                    animatorList.add(showMoreLessView.getAnimatorForArrowRotation(viewState));
                    animatorList.add(messageTextView.getAnimatorForToggle());
                    animatorList.add(showMoreLessView.getAnimatorForFade(viewState));
                    animatorSet.playTogether(animatorList);
                    animatorSet.start();
                }
            });
        }
    }

    /**
     * Injection comes before inflation so prefs, userRepo and urlResolver are set. Binding follows
     * inflation so the child fields exist before setupChildren uses them. Turning clipping off
     * lets children draw beyond this layout's bounds and padding.
     */
    private void init() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        View v = inflate(getContext(), R.layout.base_message_view_children, this);
        ButterKnife.bind(this, v);
        setClipChildren(false);
        setClipToPadding(false);
        setupChildren();
    }

    void setupChildren() {
        // Links are handled by the chat movement method, while the text view itself is made
        // non-focusable and takes no clicks or long clicks.
        messageTextView.setMovementMethod(ChatLinkMovementMethod.getInstance());
        messageTextView.setFocusable(false);
        messageTextView.setClickable(false);
        messageTextView.setLongClickable(false);
    }

    public void setMessage(RenriVikMessage message) {
        messageTextView.setVisibility(VISIBLE);
        if (message.isEmote()) {
            messageTextView.setTextColor(getResources().getColor(R.color.light_gray_text));
        }else {
            messageTextView.setTextColor(getResources().getColor(R.color.message_text_color));
        }

        // Text is rendered before the field is stored, so render works from the argument while
        // this.message still holds the previous message.
        setMessageTextView(message);

        this.message = message;

        //Set Message Id
        setMessageId(message.messageId);

        // FAILED shows the retry button at 0.4 alpha. UNCONFIRMED hides the button but keeps 0.4.
        // CONFIRMED hides it at full alpha. Any other status throws.
        switch (message.status) {
            case CONFIRMED:
                hideRetry();
                messageTextView.setAlpha(1);
                break;
            case FAILED:
                showRetry();
                messageTextView.setAlpha(UNCONFIRMED_ALPHA);
                break;
            case UNCONFIRMED:
                hideRetry();
                messageTextView.setAlpha(UNCONFIRMED_ALPHA);
                break;
            default:
                throw new RuntimeException("Unrecognized message status type!");
        }
    }

    private void setMessageTextView(RenriVikMessage message) {
        // A null body always hides the text. An empty body hides it too, unless the message is a
        // tombstone, which still renders.
        if(message.messageBody == null || (message.messageBody.isEmpty() && !message.isTombstone())) {
            messageTextView.setVisibility(GONE);
        } else {
            messageTextView.setVisibility(VISIBLE);
            messageTextView.render(message);
        }
    }

    public RenriVikMessage getMessage() {
        return getMessageInView();
    }

    public RenriVikMessage getMessageInView() {
        return message;
    }

    public void showRetry() {
        failButton.setVisibility(VISIBLE);
    }

    public void hideRetry() {
        failButton.setVisibility(GONE);
    }

    /**
     * The positive choice retries, then hides the button even when no listener is set. The
     * negative choice deletes and leaves the button as it is.
     */
    @OnClick(R.id.fail_button)
    void onRetryClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.failed_to_send_message);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int id){
                if (retryListener != null) {
                    retryListener.onRetryMessage(message);
                }
                hideRetry();
            }
        });
        builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int id){
                if (retryListener != null) {
                    retryListener.onDeleteMessage(message);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Matches on cacheId, not messageId, and reapplies the confirmed message to refresh its text
     * and status. It reads this.message, so setMessage must have run first.
     */
    public void onEventMainThread(MessageConfirmedEvent event) {
        if (event.getMessage().cacheId.equals(message.cacheId)) {
            setMessage(event.getMessage());
        }
    }

    /**
     * A file message whose url is null and whose body is "look" gives the resolver's external URL
     * for the file id plus " - look". A file message with an empty body gives only the URL.
     */
    @Override public String getShareableMessage() {
        String s;
        if (message.fileData != null) {
            s = determineFileShareURL(message);
            if (message.messageBody != null && StringUtils.isNotEmpty(message.messageBody)) {
                s = s + " - " + message.messageBody;
            }
        } else {
            s = messageTextView.getText().toString();
        }
        return s;
    }

    private String determineFileShareURL(RenriVikMessage message) {
        return message.fileData.url == null ? urlResolver.getExternalFileUrl(message.fileData.getId()) : message.fileData.url;
    }

    /**
     * Hides the accessory at once when the text reports no show-more, and sets its state to
     * expanded or normal from the saved state. It then resets and restores the text view and
     * registers for its long-message callback before requesting layout on both.
     */
    @Override
    public void restoreState(StatefulMessageView.ViewState state) {
        if(messageTextView != null && !messageTextView.isShowMoreMessage()) {
            showMoreLessView.hide();
        }

        showMoreLessView.viewState = state.isShowMore() ?
                ShowMoreLessView.ViewState.EXPANDED : ShowMoreLessView.ViewState.NORMAL;

        messageTextView.resetInternalState();
        messageTextView.restoreState(state);
        messageTextView.registerListener(this);

        messageTextView.requestLayout();
        showMoreLessView.requestLayout();
    }

    @Override
    public void setOnViewStateChangedListener(OnViewStateChangedListener listener) {
        messageTextView.setOnViewStateChangedListener(listener);
    }

    @Override
    public void viewIsALongMessageView(boolean expanded) {
        // Posts to the calling thread's looper after 100 ms. The accessory is then shown or hidden
        // by isLongMessage, and this view unregisters, so the check runs once per registration
        // made in restoreState.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initShowMoreLessView();
                messageTextView.unregisterListener(CoreMessageView.this);
            }
        }, 100);
    }

    private void initShowMoreLessView() {
        if (messageTextView.isLongMessage()) {
            showMoreLessView.show();
        } else {
            showMoreLessView.hide();
        }
    }

    public void setLinkTextColor(int color) {
        messageTextView.setLinkTextColor(color);
    }

    public TextView getMessageTextView() {
        return messageTextView;
    }

    @Override public void setRetryMessageListener(RetryMessageListener listener) {
        this.retryListener = listener;
    }
}
