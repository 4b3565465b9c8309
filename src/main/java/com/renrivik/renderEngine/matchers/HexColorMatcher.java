package com.renrivik.renderEngine.matchers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

/**
 * Shows a "#rrggbb" colour code as a swatch: on that colour, in black or white, whichever reads
 * better.
 */
public class HexColorMatcher extends SpanMatcher {

    @Override
    protected Pattern compilePattern() {
        // Not inside a word, an entity or a URL path, and exactly six hex digits.
        return Pattern.compile("(?<![\\w&/])#[0-9a-fA-F]{6}(?!\\w)");
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder s, int start, int end, String found, Drawable.Callback hostView) {
        int color = Color.parseColor(found);
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        s.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(brightness > 128 ? Color.BLACK : Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
