package com.renrivik.renderEngine.matchers;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.renrivik.renderEngine.spans.MentionSpan;

import java.util.regex.Pattern;

/**
 * Turns each "@name" that the validator accepts into a clickable MentionSpan.
 */
public class MentionMatcher extends SpanMatcher {

    private final IMentionValidatior validator;
    private final MentionClickListener clickListener;

    public MentionMatcher(IMentionValidatior validator, MentionClickListener clickListener) {
        this.validator = validator;
        this.clickListener = clickListener;
    }

    @Override
    protected Pattern compilePattern() {
        // "@" at the start, after white space or after "(", as the validators' patterns expect.
        return Pattern.compile("(?<![^\\s(])@\\w+", Pattern.UNICODE_CHARACTER_CLASS);
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder s, int start, int end, String found, Drawable.Callback hostView) {
        if (validator.isValidMention(found)) {
            s.setSpan(new MentionSpan(found, validator.isMeMention(found), clickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Decides which "@name" texts are mentions, and which of them mention the current user.
     */
    public interface IMentionValidatior {
        boolean isValidMention(String mention);

        boolean isMeMention(String mention);

        void setCustomRegex(Pattern regex);

        void clearCustomRegex();
    }

    public interface MentionClickListener {
        void onMentionClick(View v, String mentionName);
    }
}
