/*
 * Shows a chat message holding a code snippet: a header, avatar and date divider around a
 * CoreMessageView whose text gets a code text size, a capped line count and horizontal scrolling.
 * Taps on the message body or on the more view both reach onMoreClick, which hands the current
 * message and the tapped view id to an optional listener. Reading the message, sharing and retry
 * all delegate to the inner CoreMessageView. Header, avatar and divider are configured by an
 * injected ComboAvatarViewCoordinator, which also receives the previous message through
 * setPreviousMessage.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.RenriVikApplication;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.util.DrawableUtils;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.pspdfkit.R;

public class CodeSnippetMessageView extends AbstractMessageRelativeLayout
        implements MessageView, RetryableMessageView, ShareableMessageView {
    private CodeSnippetClickListener codeSnippetClickListener;
    @BindView(com.renrivik.beta.R.id.headerView) HeaderMessageView headerView;
    @BindView(com.renrivik.beta.R.id.message) CoreMessageView messageView;
    /**
     * This icon id comes from a different R class than the other bindings, and the view binding
     * looks it up with that same id.
     */
    @BindView(R.id.icon) ImageView avatar;
    @BindView(com.renrivik.beta.R.id.dateDivider) DateHeaderView dateDivider;
    /**
     * Not a bound view; the members injector sets it during initialize.
     */
    ComboAvatarViewCoordinator comboAvatarViewCoordinator;
    @BindView(com.renrivik.beta.R.id.code_container_more)
    View moreView;

    /**
     * Both ids route here, and the id passed on tells the listener which one was tapped. With no
     * listener set, the tap is ignored.
     */
    @OnClick({com.renrivik.beta.R.id.code_container_more, com.renrivik.beta.R.id.message})
    public void onMoreClick(View view) {
        if (codeSnippetClickListener != null) {
            codeSnippetClickListener.onClickMore(getMessage(), view.getId());
        }
    }

    public CodeSnippetMessageView(Context context) {
        super(context);
        initialize();
    }

    public void setCodeSnippetClickListener(CodeSnippetClickListener codeSnippetClickListener) {
        this.codeSnippetClickListener = codeSnippetClickListener;
    }

    /**
     * Order matters here. Injection runs first so that comboAvatarViewCoordinator exists. Binding
     * follows inflation so that messageView is found before formatMessageTextView reads it.
     */
    public void initialize() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        View v = inflate(getContext(), com.renrivik.beta.R.layout.message_code_view, this);
        ButterKnife.bind(this, v);
        formatMessageTextView();
    }

    private void formatMessageTextView() {
        TextView mainText = messageView.getMessageTextView();
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.renrivik.beta.R.dimen.message_code_textSize));
        // Long snippets are cut at a resource-defined line count; with horizontal scrolling on,
        // long lines scroll instead of wrapping.
        mainText.setMaxLines(getContext().getResources().getInteger(com.renrivik.beta.R.integer.max_code_snippet_lines));
        mainText.setHorizontallyScrolling(true);

        // Keeps the text view's current background and adds a ripple to it.
        DrawableUtils.addRippleToViewWithDrawableBackground(getContext(), mainText.getBackground(), false, mainText);
    }

    @Override public void setPreviousMessage(RenriVikMessage item) {
        comboAvatarViewCoordinator.setPreviousMessage(item);
    }

    /**
     * The base class stores the message first. The coordinator then configures the header, avatar
     * and divider views for it before the header and inner message view render it.
     */
    @Override public void setMessage(RenriVikMessage message) {
        super.setMessage(message);
        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
        headerView.setMessage(message);
        messageView.setMessage(message);
    }

    /**
     * Returns the inner view's message instead of the one stored by super.setMessage; setMessage
     * sets both together.
     */
    @Override public RenriVikMessage getMessage() {
        return messageView.getMessage();
    }

    @Override public String getShareableMessage() {
        return messageView.getShareableMessage();
    }

    @Override public void setRetryMessageListener(RetryMessageListener listener) {
        messageView.setRetryMessageListener(listener);
    }

    public interface CodeSnippetClickListener {
        void onClickMore(RenriVikMessage message, int problemID);
    }
}
