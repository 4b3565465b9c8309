package com.renrivik.renderEngine.matchers;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.renderEngine.util.EmoticonDrawableResponse;

import java.util.regex.Pattern;

import rx.Observable;

/**
 * Replaces "(shortcut)" with the emoticon's image when the provider knows the shortcut. The
 * synchronous pass takes cached images (or placeholders) only; the asynchronous one may download.
 */
public class EmoticonMatcher extends SpanMatcher {

    private static final String TAG = EmoticonMatcher.class.getSimpleName();

    protected final EmoticonProvider emoticonProvider;

    public EmoticonMatcher(EmoticonProvider emoticonProvider) {
        this.emoticonProvider = emoticonProvider;
    }

    @Override
    protected Pattern compilePattern() {
        // Not matched right after a word character, as in "f(x)".
        return Pattern.compile("(?<!\\w)\\([a-zA-Z0-9]+\\)");
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder s, int start, int end, String found, Drawable.Callback hostView) {
        setSpanInMatch(found, true, s, start, end, hostView);
    }

    @Override
    public void setSpanInMatchAsync(SpannableStringBuilder s, int start, int end, String found, Drawable.Callback hostView) {
        setSpanInMatch(found, false, s, start, end, hostView);
    }

    private void setSpanInMatch(final String shortcut, boolean cacheOnly, final SpannableStringBuilder ssb, final int start, final int end, final Drawable.Callback hostView) {
        if (!emoticonProvider.emoticonExists(shortcut)) {
            return;
        }
        // The provider's sources emit on the subscribing thread, so the span is set before this
        // returns.
        emoticonProvider.getEmoticonDrawable(shortcut, cacheOnly).subscribe(
                response -> {
                    response.emoticonDrawable.setBounds(0, 0, response.width, response.height);
                    setDrawable(response.emoticonDrawable, ssb, start, end, hostView);
                },
                throwable -> Sawyer.e(TAG, throwable, "Error loading emoticon %s", shortcut));
    }

    /**
     * The host view becomes the drawable's callback, so an animated emoticon redraws it. A later
     * image (the high-resolution one) replaces an earlier one in the same range.
     */
    protected void setDrawable(Drawable d, SpannableStringBuilder ssb, int start, int end, Drawable.Callback hostView) {
        d.setCallback(hostView);
        for (ImageSpan span : ssb.getSpans(start, end, ImageSpan.class)) {
            ssb.removeSpan(span);
        }
        ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface EmoticonProvider {
        /**
         * With cacheOnly, only memory is read and a miss gives a placeholder.
         */
        Observable<EmoticonDrawableResponse> getEmoticonDrawable(String shortcut, boolean cacheOnly);

        boolean emoticonExists(String shortcut);
    }
}
