package com.renrivik.renderEngine.matchers;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.renrivik.renderEngine.spans.MonospaceSpan;

import java.util.regex.Pattern;

/**
 * Takes a whole "/code ..." message: the command and the one white-space character after it are
 * dropped, the rest is shown raw in monospace and not linkified.
 */
public class CodeMatcher extends SpanMatcher {

    private final String command;

    public CodeMatcher() {
        this("/code");
    }

    protected CodeMatcher(String command) {
        this.command = command;
    }

    @Override
    protected Pattern compilePattern() {
        return Pattern.compile("(?s)^" + command + "\\s.*");
    }

    @Override
    public boolean isExclusiveMatcher() {
        return true;
    }

    @Override
    public boolean shouldLinkify() {
        return false;
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder s, int start, int end, String found, Drawable.Callback hostView) {
        int prefixLength = command.length() + 1;
        s.delete(start, start + prefixLength);
        styleBody(s, start, end - prefixLength);
    }

    protected void styleBody(SpannableStringBuilder s, int start, int end) {
        s.setSpan(new MonospaceSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
