package com.renrivik.renderEngine.util;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pattern linkifying that, unlike android.text.util.Linkify, keeps the URLSpans already in the text
 * and links no match that overlaps one of them.
 */
public class Linkify {

    private Linkify() {}

    /**
     * A url that starts with none of the schemes (compared ignoring case) gets the first one
     * prefixed. Returns true when at least one link was added.
     */
    public static boolean addLinks(Spannable text, Pattern pattern, String[] schemes,
                                   android.text.util.Linkify.MatchFilter matchFilter,
                                   android.text.util.Linkify.TransformFilter transformFilter) {
        boolean added = false;
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (text.getSpans(start, end, URLSpan.class).length > 0
                    || (matchFilter != null && !matchFilter.acceptMatch(text, start, end))) {
                continue;
            }
            String url = transformFilter == null ? m.group(0) : transformFilter.transformUrl(m, m.group(0));
            text.setSpan(new URLSpan(withScheme(url, schemes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            added = true;
        }
        return added;
    }

    private static String withScheme(String url, String[] schemes) {
        for (String scheme : schemes) {
            if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
                // The scheme is written as given, so "HTTP://x" becomes "http://x".
                return scheme + url.substring(scheme.length());
            }
        }
        return schemes[0] + url;
    }
}
