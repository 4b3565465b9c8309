/*
 * Renders HTML ol, ul and li tags into an Editable. Opening and closing list tags push and pop
 * entries on a stack, and each li is written as a marker plus a leading-margin span indented by
 * the current nesting depth. Each li reads the innermost list on the stack, so it relies on its
 * enclosing list tag having been handled first. The stack is state shared across every call on one
 * handler instance.
 */
package com.renrivik.renderEngine.taghandlers;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.renrivik.renderEngine.ExtensibleTagHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class ListTagHandler implements ExtensibleTagHandler.TagHandlerExtension {
    public static final String ORDERED_LIST = "ol";
    public static final String UN_ORDERED_LIST = "ul";
    public static final char NEWLINE = '\n';
    public static final String BULLET = "\u2022";
    public static final String TRAILING_SPACE = "  ";

    private final int indentSize;

    /**
     * Stack of open lists, innermost last; its size is the nesting depth used for indentation.
     */
    private List<HtmlListTag> parentTags = new ArrayList<>();

    public ListTagHandler(int indentSize) {
        this.indentSize = indentSize;
    }

    @Override
    public boolean handleTag(boolean opening, String tag, Attributes atts, Editable output, XMLReader xmlReader) {
        // Any exception ends here and the method returns false, leaving the tag unhandled; for
        // example, an li with no open list makes get(-1) throw.
        try {
            if (isTagAListTag(tag)) {
                if (opening) {
                    HtmlListTag listTag = createListTag(tag);
                    parentTags.add(listTag);
                    return true;
                } else {
                    // Popping discards the inner list's counter, so an outer ordered list keeps
                    // numbering where it left off.
                    parentTags.remove(parentTags.size() - 1);
                    return true;
                }

            } else if ("li".equalsIgnoreCase(tag)) {
                handleSpan(opening, output, parentTags.get(parentTags.size() - 1));
                return true;
            }
        } catch (Exception e) {
        }

        return false;

    }

    private boolean isTagAListTag(String tag) {
        return ORDERED_LIST.equalsIgnoreCase(tag) || UN_ORDERED_LIST.equalsIgnoreCase(tag);
    }

    private HtmlListTag createListTag(String tag) {
        return ORDERED_LIST.equalsIgnoreCase(tag) ? new HtmlListTag(true) : new HtmlListTag(false);
    }

    private void handleSpan(boolean opening, Editable output, HtmlListTag htmlListTag) {
        // Runs for both opening and closing li, so each item starts on a fresh line and a finished
        // item ends with a newline. Empty output gets no newline, which avoids a leading blank
        // line.
        createNewLineIfNeeded(output);

        if (opening) {
            handleListStart(output);

            StringBuilder toAppend = new StringBuilder();
            toAppend.append(htmlListTag.getListBullet()).append(TRAILING_SPACE);
            // The counter is incremented after the marker is read, so the first item shows "1."
            // and the second "2.".
            htmlListTag.increment();

            output.append(toAppend.toString());
        } else {
            handleListEnd(output);
        }
    }

    private void createNewLineIfNeeded(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != NEWLINE) {
            output.append(NEWLINE);
        }
    }

    private void handleListStart(Editable editable) {
        int end = editable.length();

        // Example: with indentSize 20 and two nested lists open, both the first line and the
        // following lines of the item get a margin of 40.
        int indentForLine = indentSize * parentTags.size();
        LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(indentForLine, indentForLine);
        // The span starts with zero length at the current end. Android rejects zero-length
        // SPAN_EXCLUSIVE_EXCLUSIVE spans, so it is marked INCLUSIVE_EXCLUSIVE until the item
        // closes.
        editable.setSpan(span, end, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private boolean handleListEnd(Editable editable) {
        // Uses the span ExtensibleTagHandler.getLastSpan returns for LeadingMarginSpan.Standard;
        // when there is none, the text is left unchanged.
        Object lastSpan = ExtensibleTagHandler.getLastSpan(editable, LeadingMarginSpan.Standard.class);
        if(lastSpan == null){
            return false;
        } else {
            int end = editable.length();
            int start = editable.getSpanStart(lastSpan);
            editable.removeSpan(lastSpan);
            // Re-sets the same span object from where it started to the current end, so the margin
            // covers all of the item's text.
            editable.setSpan(lastSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return true;
        }
    }

    /**
     * Per-list state: whether items are numbered, and the number the next item will show, starting
     * at 1.
     */
    private static class HtmlListTag {
        private final boolean ordered;
        private int count;

        private HtmlListTag(boolean ordered) {
            this.ordered = ordered;
            count = 1;
        }

        private void increment() {
            count++;
        }

        private String getListBullet() {
            // Numbers are formatted with the default locale, so the digits follow the device's
            // locale settings.
            return ordered ? String.format(Locale.getDefault(), "%d.", count) : BULLET;
        }
    }
}
