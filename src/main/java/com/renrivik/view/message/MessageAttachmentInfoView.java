/*
 * Shows a message's file attachment as one line of text: a file-type icon, the file's short name
 * as a clickable link, then its size. The view hides itself when the message has no file.
 * setMessage builds the text through makeFileLink, which creates a new FileViewerSpan and keeps it
 * in attachmentLink. Both setMessage and onDetachedFromWindow call unsubscribeFromAttachmentLink,
 * so the current span's callback is dropped before the span is replaced or the view leaves the
 * window.
 */
package com.renrivik.view.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrivik.extensions.FileExtension;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.render.FileViewerSpan;
import com.renrivik.util.ChatTextUtils;
import com.renrivik.util.DrawableUtils;

public class MessageAttachmentInfoView extends TextView {
    /**
     * Span used by the text now shown. It stays null until the first message with a file, and is
     * kept so its callback can be dropped later.
     */
    private FileViewerSpan attachmentLink;

    public MessageAttachmentInfoView(Context context) {
        super(context);
        initialize();
    }

    public MessageAttachmentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MessageAttachmentInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public MessageAttachmentInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }


    private void initialize() {
        // Without LinkMovementMethod, taps on the clickable span inside the text would not reach
        // it.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setMessage(RenriVikMessage message) {
        // Runs before any new span is made, so a reused view never leaves the previous span
        // subscribed.
        unsubscribeFromAttachmentLink();

        if (message.fileData != null) {
            setText(makeFileLink(message.fileData));
            setVisibility(VISIBLE);
        } else {
            setText(null);
            setVisibility(GONE);
        }
    }

    private CharSequence makeFileLink(final FileExtension fileData) {
        final String fileName = fileData.getShortName();

        attachmentLink = new FileViewerSpan(getContext(), fileData);

        Drawable iconDrawable = getResources().getDrawable(DrawableUtils.getFileTypeResource(fileData.name));
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Two spaces: the ImageSpan replaces index 0 with the icon, and index 1 stays as a gap
        // before the name.
        sb.append("  ");
        sb.setSpan(new ImageSpan(iconDrawable, null), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(fileName);
        // The link covers only the name, from index 2 to the current end. For example, the name
        // "a.pdf" gives the span 2..7, so the size appended next stays outside the link.
        sb.setSpan(attachmentLink, 2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(" ").append(ChatTextUtils.getFileSizeString(fileData.size));

        return sb;
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unsubscribeFromAttachmentLink();
    }

    private void unsubscribeFromAttachmentLink() {
        if (attachmentLink != null) {
            attachmentLink.unsubscribeCallback();
        }
    }
}
