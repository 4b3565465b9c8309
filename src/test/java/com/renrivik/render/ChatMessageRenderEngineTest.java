/*
 * Builds ChatMessageRenderEngine with a fixed emoticon provider, a mention matcher that knows only
 * @bob and @me, a gray image provider and an ordered set of matchers. Each test renders text or
 * HTML through preRenderMessage and checks the result text and the spans' types and ranges. `only`
 * and `none` assert exact span counts.
 */
package com.renrivik.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.renrivik.RenriVikApplication;
import com.renrivik.renderEngine.ImageProvider;
import com.renrivik.renderEngine.matchers.CodeMatcher;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.HexColorMatcher;
import com.renrivik.renderEngine.matchers.QuoteMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.renderEngine.spans.AuiIconSpan;
import com.renrivik.renderEngine.spans.MentionSpan;
import com.renrivik.renderEngine.spans.MonospaceSpan;
import com.renrivik.renderEngine.util.EmoticonDrawableResponse;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;

/**
 * The chat engine, with the matcher set AppModule provides, over each kind of markup.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageRenderEngineTest {

    /**
     * The fields below are written by the overridden callbacks so that tests can read them back.
     */
    private ChatMessageRenderEngine engine;
    private boolean cacheOnlyAsked;
    private String clickedMention;

    /** Knows "(smile)", ":)" and "scumbag"; hands out 20px swatches. */
    private final EmoticonMatcher.EmoticonProvider emoticons = new EmoticonMatcher.EmoticonProvider() {
        @Override
        public Observable<EmoticonDrawableResponse> getEmoticonDrawable(String shortcut, boolean cacheOnly) {
            // Records the cacheOnly flag of the latest request: preRenderMessage asks with true
            // and renderMessage with false, as the first test checks.
            cacheOnlyAsked = cacheOnly;
            EmoticonDrawableResponse response = new EmoticonDrawableResponse();
            response.emoticonDrawable = new ColorDrawable(Color.YELLOW);
            response.width = response.height = 20;
            return Observable.just(response);
        }

        @Override
        public boolean emoticonExists(String shortcut) {
            return Arrays.asList("(smile)", "smile", ":)", "scumbag").contains(shortcut);
        }
    };

    @Before
    public void setUp() {
        // Only "@me" counts as the reader's own mention, which gives it a different background
        // from other mentions.
        RosterMentionMatcher mentions = new RosterMentionMatcher((RenriVikApplication) RuntimeEnvironment.getApplication(), null) {
            @Override
            public boolean isMeMention(String mention) {
                return "@me".equals(mention);
            }
        };
        mentions.setCustomRegex(Pattern.compile("(^|\\s|\\()@(bob|me)\\b"));
        // One provider serves both image arguments, returning a 10 by 10 gray drawable.
        ImageProvider images = (src, atts) -> {
            Drawable d = new ColorDrawable(Color.GRAY);
            d.setBounds(0, 0, 10, 10);
            return d;
        };
        // A LinkedHashSet keeps the matchers in the order listed.
        engine = new ChatMessageRenderEngine(images, images, RuntimeEnvironment.getApplication(), mentions,
                new LinkedHashSet<SpanMatcher>(Arrays.asList(new EmoticonMatcher(emoticons), new CodeMatcher(),
                        new ScumbagifyMatcher(emoticons), new QuoteMatcher(), new HexColorMatcher())),
                emoticons, null, null) {
            // Records the clicked name in place of the engine's own click handling.
            @Override
            public void onMentionClick(View v, String mentionName) {
                clickedMention = mentionName;
            }
        };
    }

    private Spanned render(String text, boolean isHtml) {
        return engine.preRenderMessage(null, text, isHtml);
    }

    /**
     * Asserts exactly one span of the type in the whole text, spanning [start, end), and returns
     * it.
     */
    private static <T> T only(Spanned s, Class<T> type, int start, int end) {
        T[] spans = s.getSpans(0, s.length(), type);
        assertEquals(type.getSimpleName(), 1, spans.length);
        assertEquals(start, s.getSpanStart(spans[0]));
        assertEquals(end, s.getSpanEnd(spans[0]));
        return spans[0];
    }

    private static void none(Spanned s, Class<?> type) {
        assertEquals(type.getSimpleName(), 0, s.getSpans(0, s.length(), type).length);
    }

    @Test
    public void emoticonsBecomeImagesOnlyWhenKnown() {
        // "(smile)" covers 3 to 10 and ":)" starts at 30; "f(smile)" follows a letter and
        // "(unknown)" is not known, so both stay text.
        Spanned s = render("hi (smile) f(smile) (unknown) :)", false);
        assertEquals("hi (smile) f(smile) (unknown) :)", s.toString());
        ImageSpan[] images = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(2, images.length);
        assertEquals(3, s.getSpanStart(images[0]));
        assertEquals(10, s.getSpanEnd(images[0]));
        assertEquals(30, s.getSpanStart(images[1]));
        assertTrue(cacheOnlyAsked);

        // Full rendering asks for the drawable without cacheOnly.
        engine.renderMessage(null, "(smile)", false);
        assertFalse(cacheOnlyAsked);

        // The scumbag marker and the emoticon after it become one 16-character image with an
        // overlay drawable.
        s = render("(scumbag)(smile)", false);
        assertTrue(only(s, ImageSpan.class, 0, 16).getDrawable() instanceof OverlayDrawable);
    }

    @Test
    public void codeIsShownRawInMonospaceWithoutLinksOrMentions() {
        // "/code " is removed and the rest is shown raw in monospace, with no mention or link
        // spans; "/codex" is not the command and stays unchanged.
        Spanned s = render("/code if (x) { @bob } http://example.com", false);
        assertEquals("if (x) { @bob } http://example.com", s.toString());
        only(s, MonospaceSpan.class, 0, s.length());
        none(s, MentionSpan.class);
        none(s, URLSpan.class);
        assertEquals("/codex", render("/codex", false).toString());
    }

    @Test
    public void quoteKeepsItsLinks() {
        // "/quote " is removed; the quoted text still gets links, here from 4 to the end.
        Spanned s = render("/quote see http://example.com", false);
        assertEquals("see http://example.com", s.toString());
        only(s, QuoteSpan.class, 0, s.length());
        assertEquals("http://example.com", only(s, URLSpan.class, 4, s.length()).getURL());
    }

    @Test
    public void hexColourGetsASwatch() {
        // Only "#FF0000" at 4 to 11 gets a swatch: "a#123456" follows a letter and "#12345" has
        // five digits.
        Spanned s = render("use #FF0000 not a#123456 or #12345", false);
        assertEquals(0xffff0000, only(s, BackgroundColorSpan.class, 4, 11).getBackgroundColor());
        assertEquals(Color.WHITE, only(s, ForegroundColorSpan.class, 4, 11).getForegroundColor());
    }

    @Test
    public void onlyValidMentionsBecomeMentionSpans() {
        // Only @bob and @me become mentions, in text order.
        Spanned s = render("@bob and (@me) but not @carol or bob@bob.com", false);
        MentionSpan[] mentions = s.getSpans(0, s.length(), MentionSpan.class);
        assertEquals(2, mentions.length);
        assertEquals("@bob", s.subSequence(s.getSpanStart(mentions[0]), s.getSpanEnd(mentions[0])).toString());
        assertEquals("@me", s.subSequence(s.getSpanStart(mentions[1]), s.getSpanEnd(mentions[1])).toString());
        TextPaint other = new TextPaint();
        TextPaint me = new TextPaint();
        mentions[0].updateDrawState(other);
        mentions[1].updateDrawState(me);
        // The own mention must be drawn with a different background from another user's mention.
        assertTrue(other.bgColor != me.bgColor);
        mentions[0].onClick(null);
        assertEquals("@bob", clickedMention);
    }

    @Test
    public void linksAreAddedAndHtmlLinksKept() {
        Spanned s = render("go to www.example.com", false);
        assertEquals("http://www.example.com", only(s, URLSpan.class, 6, s.length()).getURL());

        // HTML input is parsed: the anchor keeps its href over 0 to 11 and <b> gives a style span
        // over 12 to 15.
        s = render("<a href=\"http://example.com/a\">example.com</a> <b>now</b>", true);
        assertEquals("example.com now", s.toString());
        assertEquals("http://example.com/a", only(s, URLSpan.class, 0, 11).getURL());
        only(s, StyleSpan.class, 12, 15);
    }

    @Test
    public void htmlIconsListsAndCodeUseTheTagHandlers() {
        // The icon span becomes one character: "aui-iconfont-add" gives the name "add",
        // "aui-icon-large" the size 1 and the inline colour 0xff00ff00.
        Spanned s = render("<span class=\"aui-icon aui-iconfont-add aui-icon-large\" style=\"color: #00ff00\">x</span> ok", true);
        assertEquals("\uf101 ok", s.toString());
        AuiIconSpan icon = only(s, AuiIconSpan.class, 0, 1);
        assertEquals("add", icon.getIconName());
        assertEquals(1, icon.getSize());
        assertEquals(Integer.valueOf(0xff00ff00), icon.getColor());

        // Each list item becomes a numbered line with a leading margin, and <code> marks "two" at
        // 12 to 15 as monospace.
        s = render("<ol><li>one</li><li><code>two</code></li></ol>", true);
        assertEquals("1.  one\n2.  two", s.toString());
        assertEquals(2, s.getSpans(0, s.length(), LeadingMarginSpan.class).length);
        only(s, MonospaceSpan.class, 12, 15);

        // An <img> becomes a one-character image span that keeps its source URL.
        s = render("<img src=\"http://example.com/a.png\"> pic", true);
        assertEquals("http://example.com/a.png", only(s, ImageSpan.class, 0, 1).getSource());
    }
}
