/*
 * Marks the text between an opening and a closing code tag, matched case-insensitively, with a
 * MonospaceSpan. The opening call leaves a zero-length marker at the end of output. The closing
 * call finds the latest marker, removes it, and sets a new span from its start to the current end.
 */
package com.renrivik.renderEngine.taghandlers;

import android.text.Editable;
import android.text.Spanned;

import com.renrivik.renderEngine.ExtensibleTagHandler;
import com.renrivik.renderEngine.spans.MonospaceSpan;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class CodeTagHandler implements ExtensibleTagHandler.TagHandlerExtension {
    @Override
    public boolean handleTag(boolean opening, String tag, Attributes atts, Editable editable, XMLReader xmlReader) {
        boolean isCode = "code".equalsIgnoreCase(tag);
        // Any other tag is left unhandled and returns false.
        return isCode ? handleCodeTag(opening, atts, editable) : false;
    }

    private boolean handleCodeTag(boolean opening, Attributes atts, Editable output) {
        int end = output.length();
        if (opening) {
            MonospaceSpan span = new MonospaceSpan();
            output.setSpan(span, end, end, Spanned.SPAN_MARK_MARK);
        } else {
            Object lastSpan = ExtensibleTagHandler.getLastSpan(output, MonospaceSpan.class);
            // A closing tag with no MonospaceSpan in output reports false and changes nothing.
            if (lastSpan == null) return false;

            int start = output.getSpanStart(lastSpan);
            output.removeSpan(lastSpan);

            MonospaceSpan span = new MonospaceSpan();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after the closing tag out of the
            // monospace range.
            output.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return true;
    }
}
