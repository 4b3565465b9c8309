/*
 * Passes each HTML tag event from the converter to a list of registered extensions, and offers a
 * helper for finding a marker span. Extensions are added with addExtension, and after that each
 * one receives every opening and closing tag through handleTag, in the order it was added.
 */
package com.renrivik.renderEngine;

import android.text.Editable;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class ExtensibleTagHandler implements HtmlToSpannedConverter.TagHandler {

    List<TagHandlerExtension> extensions = new ArrayList<>();

    // Searches spans for the most recent span added
    public static Object getLastSpan(Editable text, Class spanClass) {
        Object retVal = null;

        // get all spans
        Object[] objs = text.getSpans(0, text.length(), spanClass);
        if (objs.length != 0) {
            // Walks the array backwards, so the last entry whose flags are exactly SPAN_MARK_MARK
            // is returned; the result is null when there are no spans of that class or none
            // carries those flags.
            for (int i=objs.length;i>0;i--)
            {
                // look for most recent span
                if (text.getSpanFlags(objs[i-1]) == Spanned.SPAN_MARK_MARK)
                {
                    retVal = objs[i-1];
                    break;
                }
            }
        }

        return retVal;
    }

    @Override
    public void handleTag(boolean opening, String tag, Attributes attributes, Editable output, XMLReader xmlReader) {

        for (TagHandlerExtension extension : extensions) {
            // The boolean each extension returns is ignored, so one extension cannot consume a tag
            // and every extension sees it.
            extension.handleTag(opening, tag, attributes, output, xmlReader);
        }
    }

    public void addExtension(TagHandlerExtension extension) {
        extensions.add(extension);
    }

    public interface TagHandlerExtension {
        public boolean handleTag(boolean opening, String tag, Attributes attributes, Editable output, XMLReader xmlReader);
    }
}
