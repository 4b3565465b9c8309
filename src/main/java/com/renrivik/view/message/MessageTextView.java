package com.renrivik.view.message;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageFormat;
import com.renrivik.render.ChatMessageRenderEngine;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows text through the chat render engine: at once with the images the cache holds, then, when
 * the text has images, again off the main thread with the images loaded.
 */
public class MessageTextView extends ExpandingTextView {

    private static final String TAG = MessageTextView.class.getSimpleName();

    ChatMessageRenderEngine renderEngine;

    private Subscription renderSub;

    public MessageTextView(Context context) {
        super(context);
        init();
    }

    public MessageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    /**
     * A deleted message shows a notice; "/me waves" from Bob shows as "Bob waves".
     */
    public void render(RenriVikMessage message) {
        boolean isHtml = message.messageFormat == RenriVikMessageFormat.HTML;
        if (message.isTombstone()) {
            cancelRender();
            SpannableString deleted = new SpannableString(getResources().getString(R.string.message_tombstone));
            deleted.setSpan(new StyleSpan(Typeface.ITALIC), 0, deleted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(deleted);
        } else if (message.isEmote()) {
            render(getResources().getString(R.string.emote, message.getDisplayName(), message.messageBody.substring(3)), isHtml);
        } else {
            render(message.messageBody, isHtml);
        }
    }

    public void render(String text, boolean isHtml) {
        render(null, text, isHtml);
    }

    /**
     * Renders text after what the view shows now.
     */
    public void renderAppend(String text, boolean isHtml) {
        render(getText(), text, isHtml);
    }

    private void render(final CharSequence prefix, final String text, final boolean isHtml) {
        // A recycled row drops the pending render of its previous text.
        cancelRender();
        Spanned preRendered = renderEngine.preRenderMessage(this, text, isHtml);
        setText(prefix == null ? preRendered : TextUtils.concat(prefix, preRendered));

        if (preRendered.getSpans(0, preRendered.length(), ImageSpan.class).length > 0) {
            renderSub = Observable.fromCallable(() -> renderEngine.renderMessage(this, text, isHtml))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rendered -> setText(prefix == null ? rendered : TextUtils.concat(prefix, rendered)),
                            throwable -> Sawyer.e(TAG, throwable, "Failed to render images"));
        }
    }

    private void cancelRender() {
        if (renderSub != null) {
            renderSub.unsubscribe();
            renderSub = null;
        }
    }

    /**
     * The images in the text are unknown to the view, so an animated one redraws all of it.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        invalidate();
    }
}
