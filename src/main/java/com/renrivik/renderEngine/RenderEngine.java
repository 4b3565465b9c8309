/*
 * Turns a message string into styled text. HTML is converted to spans with an image provider and
 * the tag handler, while plain text is wrapped as it is. Each registered span matcher then adds
 * spans for its regex matches, and finally web, e-mail and phone links are added. The preRender
 * and render methods differ only in whether they choose the synchronous (offline) provider and
 * sync matcher calls or the asynchronous ones.
 */
package com.renrivik.renderEngine;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.renderEngine.util.RegexPatterns;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

public class RenderEngine {

    private static final String TAG = RenderEngine.class.getSimpleName();

    private List<SpanMatcher> spanMatchers;
    private ExtensibleTagHandler tagHandler;
    private ImageProvider imageGetter;
    private ImageProvider offlineImageGetter;

    /**
     * Leaves both image providers and the tag handler null until the setters or
     * addTagHandlerExtension supply them.
     */
    public RenderEngine() {
        spanMatchers = new CopyOnWriteArrayList<>();
    }

    /**
     * The synchronous provider is stored as the offline getter. This constructor creates the tag
     * handler; otherwise it is created when the first extension is added.
     */
    public RenderEngine(ImageProvider syncImageProvider, ImageProvider asyncImageProvider) {
        this();
        this.imageGetter = asyncImageProvider;
        this.offlineImageGetter = syncImageProvider;
        this.tagHandler = new ExtensibleTagHandler();
    }

    public void addMatcher(SpanMatcher matcher) {
        spanMatchers.add(matcher);
    }

    public void addTagHandlerExtension(ExtensibleTagHandler.TagHandlerExtension extension) {
        if (tagHandler == null) {
            tagHandler = new ExtensibleTagHandler();
        }
        tagHandler.addExtension(extension);
    }

    /**
     * Renders the message using the synchronous image provider.
     */
    public Spanned preRenderMessage(Drawable.Callback hostView, String htmlString) {
        return preRenderMessage(hostView, htmlString, true);
    }

    public Spanned preRenderMessage(Drawable.Callback hostView, String htmlString, boolean isHtml) {
        return renderMessage(hostView, htmlString, true, isHtml);
    }

    /**
     * Renders the message using the asynchronous image provider.
     */
    public Spanned renderMessage(Drawable.Callback hostView, String htmlString) {
        return renderMessage(hostView, htmlString, false, true);
    }

    public Spanned renderMessage(Drawable.Callback hostView, String htmlString, boolean isHtml) {
        return renderMessage(hostView, htmlString, false, isHtml);
    }

    private Spanned renderMessage(Drawable.Callback hostView, String htmlString, boolean synchronousOnly, boolean isHtml) {
        Spanned retVal;

        // Null or empty input returns an empty spannable without running matchers or linkify.
        if (StringUtils.isEmpty(htmlString)) {
            retVal = new SpannableString("");
        }
        else {
            SpannableStringBuilder spannedHtml;
            if (isHtml) {
                spannedHtml = startBuilder(htmlString, synchronousOnly);
            } else {
                spannedHtml = new SpannableStringBuilder(htmlString);
            }
            // The raw string is passed along so exclusive matchers can test it as a whole.
            retVal = applyCustomMatchers(hostView, htmlString, spannedHtml, synchronousOnly);
        }

        return retVal;
    }

    private Spannable linkifyHtml(Spanned spanned) {

        // Our original spans for finding duplicates
        URLSpan[] currentSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        SpannableString buffer = new SpannableString(spanned);

        // Add web links with our own pattern, then let Android's Linkify add e-mail addresses
        // (and phone numbers when no web links were found). Spans overlapping the original
        // URL spans are replaced by the originals afterward.
        if (com.renrivik.renderEngine.util.Linkify.addLinks(buffer,
                RegexPatterns.WEB_URL, new String[]{"http://", "https://", "rtsp://"}, Linkify.sUrlMatchFilter, null)) {
            Linkify.addLinks(buffer, (Linkify.EMAIL_ADDRESSES));
        } else {
            Linkify.addLinks(buffer, (Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS));
        }
        // Android's mask-based addLinks removes existing URLSpans before scanning, so the web
        // links from the first pass are added again here.
        com.renrivik.renderEngine.util.Linkify.addLinks(buffer, RegexPatterns.WEB_URL, new String[]{"http://", "https://", "rtsp://"}, Linkify.sUrlMatchFilter, null);

        for (URLSpan span : currentSpans) {
            int end = spanned.getSpanEnd(span);
            int start = spanned.getSpanStart(span);
            URLSpan[] toBeRemovedSpans = buffer.getSpans(start, end, URLSpan.class);
            // Only the first URLSpan overlapping the original's range is removed before the
            // original is restored with its old bounds.
            if (toBeRemovedSpans != null && toBeRemovedSpans.length > 0) buffer.removeSpan(toBeRemovedSpans[0]);
            buffer.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return buffer;
    }

    private SpannableStringBuilder startBuilder(String htmlString, boolean synchronousOnly) {
        // The cast relies on the converter returning a SpannableStringBuilder, which the matcher
        // pass then edits in place.
        return (SpannableStringBuilder) HtmlToSpannedConverter.fromHtml(htmlString, synchronousOnly ? offlineImageGetter : imageGetter, tagHandler);
    }

    private Spannable applyCustomMatchers(Drawable.Callback hostView, String htmlString, SpannableStringBuilder spannedHtml, boolean synchronousOnly) {
        Spannable retVal = spannedHtml;
        // Linkifying runs by default; only an exclusive matcher can turn it off, through
        // shouldLinkify.
        boolean isLinkified = true;
        for (SpanMatcher sm : spanMatchers) {

            boolean exclusiveMatcher = false;
            // String.matches requires the pattern to match the entire raw input, not just part of
            // it.
            if (sm.isExclusiveMatcher() && htmlString.matches(sm.getPattern().toString())) {
                exclusiveMatcher = true;
            }
            // Exclusive matchers will set the spans string to the html in case the span was set on other str
            if (exclusiveMatcher) {

                // Clearing the spans and text and then appending the raw input discards the HTML
                // conversion, so markup in htmlString is plain text for this matcher.
                spannedHtml.clearSpans();

                spannedHtml.clear();

                spannedHtml.append(htmlString);

                isLinkified = sm.shouldLinkify();
            }
            // Matchers run in the order they were added, each on text that already holds spans
            // from the earlier ones.
            Matcher m = sm.getPattern().matcher(spannedHtml.toString());
            int totalMatches = 0;

            // With a limit of 2 and no groups, two matches are handled and then the loop stops;
            // with three groups, one match already raises the count to 3 and ends the loop.
            while (m.find() && totalMatches < sm.getMatchLimit()) {
                // Index 0 is the whole match, so the matcher is called once for it and once per
                // group, each time with the whole match's start and end; a group that took no part
                // passes null.
                for (int thisMatch = 0; thisMatch <= m.groupCount(); thisMatch++) {
                    if (synchronousOnly) {
                        sm.setSpanInMatchSync(spannedHtml, m.start(), m.end(), m.group(thisMatch), hostView);
                    }
                    else {
                        sm.setSpanInMatchAsync(spannedHtml, m.start(), m.end(), m.group(thisMatch), hostView);
                    }
                }
                // increment totalMatches, either by one if there are no groups, or by the number of groups in the regex
                if (m.groupCount() == 0) {
                    totalMatches++;
                }
                else {
                    totalMatches += m.groupCount();
                }
            }
            if (exclusiveMatcher) {
                // Matchers added after the exclusive one are skipped for this render.
                break;
            }
        }
        if (isLinkified) {
            // The result is a new SpannableString copy, not the builder the matchers edited.
            retVal = linkifyHtml(spannedHtml); // linkify
        }
        return retVal;
    }

    /**
     * Used by the preRender methods; the setter below feeds the render methods.
     */
    public void setSynchronousImageProvider(ImageProvider getter) {
        this.offlineImageGetter = getter;
    }

    public void setAsynchronousImageProvider(ImageProvider getter) {
        this.imageGetter = getter;
    }
}
