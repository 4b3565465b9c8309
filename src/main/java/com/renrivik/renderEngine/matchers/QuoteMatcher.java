package com.renrivik.renderEngine.matchers;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.QuoteSpan;

/**
 * Takes a whole "/quote ..." message: shown like /code, with a quote bar, and its links stay
 * linkified.
 */
public class QuoteMatcher extends CodeMatcher {

    public QuoteMatcher() {
        super("/quote");
    }

    @Override
    public boolean shouldLinkify() {
        return true;
    }

    @Override
    protected void styleBody(SpannableStringBuilder s, int start, int end) {
        super.styleBody(s, start, end);
        s.setSpan(new QuoteSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
