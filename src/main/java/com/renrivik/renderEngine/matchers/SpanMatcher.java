package com.renrivik.renderEngine.matchers;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

import java.util.regex.Pattern;

/**
 * A pattern and what to do with each of its matches in a rendered message. The RenderEngine calls
 * setSpanInMatch* for every group of every match, group 0 first, with the whole match's range.
 */
public abstract class SpanMatcher {

    private Pattern pattern;

    /**
     * Compiled on first use. For an exclusive matcher the pattern's text must carry its flags
     * inline, since the engine tests the raw message against toString().
     */
    public Pattern getPattern() {
        if (pattern == null) {
            pattern = compilePattern();
        }
        return pattern;
    }

    protected abstract Pattern compilePattern();

    /**
     * An exclusive matcher whose pattern matches the whole raw message replaces the rendered text
     * with the raw one, and no matcher after it runs.
     */
    public boolean isExclusiveMatcher() {
        return false;
    }

    /**
     * Read only when this matcher took the message exclusively.
     */
    public boolean shouldLinkify() {
        return true;
    }

    public int getMatchLimit() {
        return Integer.MAX_VALUE;
    }

    public abstract void setSpanInMatchSync(SpannableStringBuilder s, int start, int end, String found, Drawable.Callback hostView);

    /**
     * May block; the engine calls it off the main thread. By default it does what the synchronous
     * call does.
     */
    public void setSpanInMatchAsync(SpannableStringBuilder s, int start, int end, String found, Drawable.Callback hostView) {
        setSpanInMatchSync(s, start, end, found, hostView);
    }
}
