/*
 * Finds text of the form (scumbag)(name) and replaces it with one image: the scumbag emoticon
 * drawn over the named emoticon. Both drawables come from the emoticon provider and are joined by
 * CREATE_SCUMBAG into an OverlayDrawable the size of the target. That drawable is set as an
 * ImageSpan over the matched range, replacing any image spans already there. The sync path asks
 * the provider for cached drawables only, while the async path allows fetching. If the provider
 * does not know the target shortcut, the text is left unchanged.
 */
package com.renrivik.render;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.util.EmoticonDrawableResponse;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifDrawable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class ScumbagifyMatcher extends EmoticonMatcher {

    private static final String TAG = ScumbagifyMatcher.class.getSimpleName();

    //How far the scumbag overlay is offset on the target emoticon.
    private static final int SCUMBAG_OFFSET_X = 8;
    /**
     * Both offsets go directly into OverlayDrawable's canvas translation, placing the scumbag 8
     * units right of and 3 units above the target's top-left corner.
     */
    private static final int SCUMBAG_OFFSET_Y = -3;

    private static final Func2<EmoticonDrawableResponse, EmoticonDrawableResponse, OverlayDrawable> CREATE_SCUMBAG = new Func2<EmoticonDrawableResponse, EmoticonDrawableResponse, OverlayDrawable>() {
        @Override
        public OverlayDrawable call(EmoticonDrawableResponse scumbag, EmoticonDrawableResponse target) {

            // For a GIF target, the scumbag's bounds are multiplied by the ratio of the target's
            // intrinsic size to its displayed size. For example, a GIF 64 wide shown 32 wide gives
            // scaleX 2, so a scumbag 20 wide gets bounds 40 wide. Other targets leave the scumbag
            // at its own width and height.
            float scaleX = (float)target.emoticonDrawable.getIntrinsicWidth() / (float)target.width;
            float scaleY = (float)target.emoticonDrawable.getIntrinsicHeight() / (float)target.height;

            if (target.emoticonDrawable instanceof GifDrawable) {
                scumbag.emoticonDrawable.setBounds(0, 0, (int)(scumbag.width * scaleX), (int)(scumbag.height * scaleY));
            }
            else {
                scumbag.emoticonDrawable.setBounds(0, 0, scumbag.width, scumbag.height);
            }
            // The target fills the displayed size and the overlay takes the same bounds, so the
            // shifted scumbag can reach past them.
            target.emoticonDrawable.setBounds(0, 0, target.width, target.height);

            OverlayDrawable sbd = new OverlayDrawable(scumbag.emoticonDrawable, target.emoticonDrawable);
            sbd.setTopOffset(SCUMBAG_OFFSET_X, SCUMBAG_OFFSET_Y);
            sbd.setBounds(0, 0, target.width, target.height);
            return sbd;
        }
    };

    public ScumbagifyMatcher(EmoticonProvider emoticonProvider) {
        super(emoticonProvider);
    }

    @Override
    protected Pattern compilePattern() {
        // The lookbehind rejects a match directly after a word character, so x(scumbag)(foo) is
        // skipped. Group 1 holds the letters and digits of the target shortcut.
        return Pattern.compile("(?<!\\w)\\(scumbag\\)\\(([a-zA-Z0-9]+)\\)");
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder s, int start, int end, String found, Drawable.Callback hostView) {
        setSpanInMatch(found, true, s, start, end, hostView);
    }


    @Override
    public void setSpanInMatchAsync(SpannableStringBuilder s, int start, int end, String found, Drawable.Callback hostView) {
        setSpanInMatch(found, false, s, start, end, hostView);
    }

    private void setSpanInMatch(String shortcut, boolean cacheOnly, final SpannableStringBuilder ssb, final int start, final int end, final Drawable.Callback hostView) {

        // For (scumbag)(doge) this leaves (doge), the form in which the provider is asked about
        // the target.
        String targetShortcut = StringUtils.remove(shortcut, "(scumbag)");  // strip the scumbag prefix, leaving the target shortcut.

        // Checked before any drawable is requested, so an unknown target leaves the text as typed.
        if (!emoticonProvider.emoticonExists(targetShortcut)) {
            return;
        }

        // Join the scumbag and user/shortcut emoticon.
        Observable.combineLatest(
                emoticonProvider.getEmoticonDrawable("scumbag", cacheOnly),
                emoticonProvider.getEmoticonDrawable(targetShortcut, cacheOnly),
                CREATE_SCUMBAG
        ).subscribe(new Action1<Drawable>() {
            @Override
            public void call(Drawable combination) {
                setDrawable(combination, ssb, start, end, hostView);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only logged; the matched text stays without an image.
                Sawyer.e(TAG, throwable, "Error downloading emoticon.");
            }
        });
    }

    @Override
    protected void setDrawable(Drawable d, SpannableStringBuilder ssb, int start, int end, Drawable.Callback hostView) {

        // Setting the host view as the callback lets an animated drawable ask that view to redraw.
        d.setCallback(hostView);

        // Delete spans that exist at this range
        for(ImageSpan span : ssb.getSpans(start, end, ImageSpan.class)) {
            ssb.removeSpan(span);
        }

        ssb.setSpan(new ImageSpan(d), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
