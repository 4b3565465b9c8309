/*
 * fromHtml runs a TagSoup parser over the source string with this handler receiving the SAX
 * events. startElement, characters and endElement append to one shared SpannableStringBuilder,
 * while a stack of open tags records where each styled range began. A closing tag that matches the
 * top of the stack turns its range into a span. The optional tag handler is called after the
 * built-in handling for every opening and closing tag and may edit the output directly.
 */
package com.renrivik.renderEngine;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns HTML into spanned text, like android.text.Html, except that the image getter and the tag
 * handler get the tag's attributes, and the tag handler sees every tag, known or not.
 */
public class HtmlToSpannedConverter extends DefaultHandler {

    /**
     * Object replacement character that an ImageSpan covers in place of the image.
     */
    private static final String OBJECT_CHARACTER = "\uFFFC";

    /**
     * Building the schema is costly, and it is never changed after construction.
     */
    private static final HTMLSchema SCHEMA = new HTMLSchema();

    public interface ImageGetter {
        Drawable getDrawable(String source, Attributes attributes);
    }

    public interface TagHandler {
        void handleTag(boolean opening, String tag, Attributes attributes, Editable output, XMLReader xmlReader);
    }

    private final SpannableStringBuilder output = new SpannableStringBuilder();
    /**
     * Holds every element except br and img, with its start offset in output; only the top entry
     * is compared on close.
     */
    private final Deque<OpenTag> openTags = new ArrayDeque<>();
    private final XMLReader reader;
    private final ImageGetter imageGetter;
    private final TagHandler tagHandler;

    private HtmlToSpannedConverter(XMLReader reader, ImageGetter imageGetter, TagHandler tagHandler) {
        this.reader = reader;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
    }

    /**
     * Returns a SpannableStringBuilder without trailing line breaks.
     */
    public static Spanned fromHtml(String source, ImageGetter imageGetter, TagHandler tagHandler) {
        Parser parser = new Parser();
        HtmlToSpannedConverter converter = new HtmlToSpannedConverter(parser, imageGetter, tagHandler);
        try {
            parser.setProperty(Parser.schemaProperty, SCHEMA);
            parser.setContentHandler(converter);
            parser.parse(new InputSource(new StringReader(source)));
        } catch (IOException | SAXException e) {
            // Reading from a string fails only on a parser fault.
            throw new RuntimeException(e);
        }
        SpannableStringBuilder text = converter.output;
        int end = text.length();
        // Example: output "Hi\n\n" has length 4; end stops at 2, and delete removes both line
        // breaks. An output made only of line breaks becomes empty.
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        text.delete(end, text.length());
        return text;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Lowercasing lets "B" and "b" share a case in getSpan and gives the tag handler one form.
        String tag = localName.toLowerCase();
        // br and img write output at once and are never pushed, so their end events find no
        // matching top.
        if ("br".equals(tag)) {
            output.append('\n');
        } else if ("img".equals(tag)) {
            addImage(attributes);
        } else {
            // The line break comes before the start offset is recorded, so the span begins on the
            // new line.
            if (isBlock(tag)) {
                newLine();
            }
            // Attribute values are copied into OpenTag now, since SAX may reuse the Attributes
            // object after this event returns.
            openTags.push(new OpenTag(tag, output.length(), attributes));
        }
        if (tagHandler != null) {
            tagHandler.handleTag(true, tag, attributes, output, reader);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase();
        // A closing tag that does not match the top leaves the stack untouched, but the tag
        // handler is still told of it.
        if (!openTags.isEmpty() && openTags.peek().tag.equals(tag)) {
            OpenTag open = openTags.pop();
            Object span = open.getSpan();
            // An empty range gets no span, so "<b></b>" styles nothing.
            if (span != null && output.length() > open.start) {
                output.setSpan(span, open.start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isBlock(tag)) {
                newLine();
            }
        }
        if (tagHandler != null) {
            // Attributes are null on close; a handler that needs them must keep them from the
            // opening call.
            tagHandler.handleTag(false, tag, null, output, reader);
        }
    }

    /**
     * Runs of white space become one space, and none is kept at the start of a line.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            if (Character.isWhitespace(c)) {
                int len = output.length();
                // Example: "a \n  b" appends "a", then one space for the first white-space
                // character, skips the rest because the last character is now a space, then "b",
                // giving "a b". Right after a newline, white space adds nothing.
                if (len > 0 && output.charAt(len - 1) != ' ' && output.charAt(len - 1) != '\n') {
                    output.append(' ');
                }
            } else {
                output.append(c);
            }
        }
    }

    private void addImage(Attributes attributes) {
        // The empty namespace URI selects the unqualified attribute; a missing src gives null,
        // which is still passed to the getter.
        String src = attributes.getValue("", "src");
        Drawable d = imageGetter == null ? null : imageGetter.getDrawable(src, attributes);
        // Without a getter, or when the getter returns null, the image is dropped and leaves no
        // placeholder character.
        if (d != null) {
            int start = output.length();
            output.append(OBJECT_CHARACTER);
            output.setSpan(new ImageSpan(d, src), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void newLine() {
        int len = output.length();
        // A break is added only when output is non-empty and not already at a line start, so
        // nested blocks share one break.
        if (len > 0 && output.charAt(len - 1) != '\n') {
            output.append('\n');
        }
    }

    private static boolean isBlock(String tag) {
        // Only these three tags get line breaks; other tags, such as li or h1, stay inline.
        return "p".equals(tag) || "div".equals(tag) || "blockquote".equals(tag);
    }

    private static class OpenTag {
        final String tag;
        final int start;
        final String href;
        final String color;

        OpenTag(String tag, int start, Attributes attributes) {
            this.tag = tag;
            this.start = start;
            href = attributes.getValue("", "href");
            color = attributes.getValue("", "color");
        }

        Object getSpan() {
            switch (tag) {
                case "b":
                case "strong":
                    return new StyleSpan(android.graphics.Typeface.BOLD);
                case "i":
                case "em":
                    return new StyleSpan(android.graphics.Typeface.ITALIC);
                case "u":
                    return new UnderlineSpan();
                case "s":
                case "strike":
                case "del":
                    return new StrikethroughSpan();
                case "blockquote":
                    return new QuoteSpan();
                case "a":
                    // A link without href stays plain text.
                    return href == null ? null : new URLSpan(href);
                case "font":
                    try {
                        // Color.parseColor throws IllegalArgumentException for an unknown colour
                        // string, and such a font tag then adds no span.
                        return color == null ? null : new ForegroundColorSpan(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                default:
                    // Unknown tags get no span, but they were still pushed, so their closing tag
                    // pops them and keeps the stack aligned.
                    return null;
            }
        }
    }
}
