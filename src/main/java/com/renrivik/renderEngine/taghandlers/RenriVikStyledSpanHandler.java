/*
 * Applies the inline style of a span tag as a RenriVikStyledSpan over the text between its opening
 * and closing tags. A stack holds one entry per opening span that has attributes, so a closing
 * tag, which has no style, can tell whether its opening produced a styled span. Only then does
 * handleSpan finish it. Opening drops a zero-length marker, and closing stretches the latest
 * marker to the current end of output.
 */
package com.renrivik.renderEngine.taghandlers;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.renderEngine.ExtensibleTagHandler;
import com.renrivik.renderEngine.StyleParser;
import com.renrivik.renderEngine.spans.RenriVikStyledSpan;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Maps the inline style of a <span> to a RenriVikStyledSpan: color, underline and line-through.
 * font-weight is read but not applied.
 */
public class RenriVikStyledSpanHandler implements ExtensibleTagHandler.TagHandlerExtension {

    private static final String TAG = "RenriVikStyledSpanHandler";

    private static final String COLOR_KEY = "color";
    private static final String TEXT_DECORATION_KEY = "text-decoration";
    private static final String FONT_WEIGHT_KEY = "font-weight";

    private static final String UNDERLINE = "underline";
    private static final String LINE_THROUGH = "line-through";


    private String lastStyle;

    /**
     * One entry per open span, true when that span was taken as a styled span.
     */
    private final Deque<Boolean> openSpans = new ArrayDeque<>();

    @Override
    public boolean handleTag(boolean opening, String tag, Attributes atts, Editable output, XMLReader xmlReader) {
        boolean handled = false;

        // Opening spans are taken only when they have attributes and a non-empty style. Closing
        // spans are reported handled only when they close a styled span.
        if ("span".equals(tag) && (!opening || atts != null)) {
            String styleString = null;
            // An opening span with null attributes never reaches this point, so it pushes no stack
            // entry.
            if (opening && atts != null) {
                styleString = atts.getValue("", "style");
                openSpans.push(!StringUtils.isEmpty(styleString));
                if (StringUtils.isEmpty(styleString)) {
                    return handled;
                }
            } else if (openSpans.isEmpty() || !openSpans.pop()) {
                return handled;
            }
            // styleString is null on a closing call, and handleSpan does not read it there.
            handleSpan(opening, output, styleString);
            // Reported as handled even when handleSpan finds no marker to finish on close.
            handled = true;
        }

        return handled;
    }

    private void handleSpan(boolean opening, Editable output, String styleString) {
        int end = output.length();

        if (opening) {
            RenriVikStyledSpan span = new RenriVikStyledSpan();

            Map<String,String> styles = StyleParser.parse(styleString);
            if (styles.containsKey(COLOR_KEY)) {
                String colorValue = styles.get(COLOR_KEY);
                try {
                    // A colour that parseColor rejects is logged and left unset; the other styles
                    // still apply.
                    int color = Color.parseColor(colorValue);
                    span.setColor(color);
                }
                catch (IllegalArgumentException e) {
                    Sawyer.v("StyledSpanHandler", "Failed to parse color: %s", colorValue);
                }
            }

            if (styles.containsKey(TEXT_DECORATION_KEY)) {
                String textDecoration = styles.get(TEXT_DECORATION_KEY);
                // Compared with the whole value, so "underline" sets underline but "underline
                // line-through" sets neither decoration.
                if (UNDERLINE.equals(textDecoration)) {
                    span.setUnderline(true);
                }
                if (LINE_THROUGH.equals(textDecoration)) {
                    span.setStrike(true);
                }
            }

            if (styles.containsKey(FONT_WEIGHT_KEY)) {
                // font-weight is currently ignored
            }
            // Zero-length marker at the insertion point; its start records where the styled text
            // begins.
            output.setSpan(span, end, end, Spanned.SPAN_MARK_MARK);
        } else {
            Object lastSpan = ExtensibleTagHandler.getLastSpan(output, RenriVikStyledSpan.class);
            if (lastSpan != null) {
                int start = output.getSpanStart(lastSpan);
                output.removeSpan(lastSpan);
                // The same span object is set again, so its colour and decorations carry over. The
                // new range runs from the marker's start to end and excludes text appended later.
                output.setSpan(lastSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

}
