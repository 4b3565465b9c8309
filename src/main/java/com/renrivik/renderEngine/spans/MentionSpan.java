package com.renrivik.renderEngine.spans;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.View;

import com.renrivik.renderEngine.matchers.MentionMatcher;

/**
 * An @mention drawn on a tinted background: a mention of the current user stands out in white on
 * blue, and a pressed mention darkens. Touches reach it through ChatLinkMovementMethod.
 */
public class MentionSpan extends CharacterStyle implements UpdateAppearance {

    private static final int TEXT_COLOR = 0xff333333;
    private static final int BACKGROUND_COLOR = 0xffe9e9e9;
    private static final int ME_TEXT_COLOR = 0xffffffff;
    private static final int ME_BACKGROUND_COLOR = 0xff205081;
    private static final int PRESSED_BACKGROUND_COLOR = 0xff999999;

    private final String mention;
    private final boolean isMe;
    private final MentionMatcher.MentionClickListener clickListener;
    private boolean pressed;

    public MentionSpan(String mention, boolean isMe, MentionMatcher.MentionClickListener clickListener) {
        this.mention = mention;
        this.isMe = isMe;
        this.clickListener = clickListener;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * Hands the mention text, "@" included, to the listener.
     */
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onMentionClick(widget, mention);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(isMe ? ME_TEXT_COLOR : TEXT_COLOR);
        tp.bgColor = pressed ? PRESSED_BACKGROUND_COLOR : (isMe ? ME_BACKGROUND_COLOR : BACKGROUND_COLOR);
    }
}
