/*
 * Static text helpers for chat: counting displayed lines, formatting byte counts as short sizes,
 * deriving a mention name, spotting URLs, URL-encoding as UTF-8 and turning a TextView's edits
 * into a stream of strings. The only shared state is the number formatter used for sizes, which
 * each call reconfigures before formatting.
 */
package com.renrivik.util;

import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Func1;

public class ChatTextUtils {
    private static final String TAG = ChatTextUtils.class.getSimpleName();
    private static final Pattern FULL_LINE_PATTERN = Pattern.compile("\\n.+");
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();


    private static final  Pattern LINK_DETECTION_PATTERN = Pattern.compile("(?:(?:https?|ftp)://|file:///)\\S+");

    /**
     * A non-null string counts as one line plus one for each newline followed by a non-newline
     * character. So "a\nb" gives 2, "a\n" gives 1, "" gives 1, and "a\n\nb" gives 2 because "."
     * does not match a newline; null gives 0.
     */
    public static int getNumLines(String text) {
        int lines = 0;
        if (text == null) {
            return lines;
        }
        lines++;
        Matcher m = FULL_LINE_PATTERN.matcher(text);
        // Count the number of newline
        while (m.find()) {
            lines++;
        }
        return lines;
    }

    /**
     * Above 1024000 bytes the size is shown in megabytes with one decimal, above 1024 in whole
     * kilobytes, and otherwise in bytes; zero or negative gives an empty string. For example,
     * 2097152 gives "2M", 1500 gives "1K" because size / 1024 is integer division, and 512 gives
     * "512B". Separators follow the default locale.
     */
    public static String getFileSizeString(long size) {
        if (size <= 0) return "";
        final String fileSize;

        if (size > 1024000)//More than 1MB
        {
            NUMBER_FORMAT.setMaximumFractionDigits(1);
            fileSize = NUMBER_FORMAT.format(size / (1024.0 * 1024)) + "M";
        } else if (size > 1024)//More than 1KB
        {
            NUMBER_FORMAT.setMaximumFractionDigits(0);
            fileSize = NUMBER_FORMAT.format(size / 1024) + "K";
        } else {
            NUMBER_FORMAT.setMaximumFractionDigits(2);
            fileSize = NUMBER_FORMAT.format(size) + "B";
        }
        return fileSize;
    }

    /**
     * Tries to figure out what a user would type as their mention name, normally.
     *
     * @param name The full name of the person being "mention-ized"
     * @return The default name a user would get for their mention name
     */
    public static String getDefaultMentionName(String name) {
        // Every non-word character is removed, so "Dev Team #2" becomes "DevTeam2".
        return name == null ? null : name.replaceAll("\\W", "");
    }

    public static boolean containsLinks(String input) {
        return LINK_DETECTION_PATTERN.matcher(input).find();
    }

    public static String urlEncode(String string) {
        try {
            // Uses form encoding, so a space becomes + rather than %20.
            return URLEncoder.encode(string, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            Sawyer.wtf(TAG, e, "UTF-8 not supported (facepalm)");
            // UTF-8 support is required on every Java platform, so this branch is not expected to
            // run.
            throw new RuntimeException("UTF-8 not supported (facepalm)");
        }
    }

    public static Observable<String> newTextObservable(TextView tv) {
        // textChangeEvents emits the current text on subscribe and again on each change, and each
        // event is mapped to a String copy of the text.
        return RxTextView.textChangeEvents(tv)
                // transform into a string
                .map(new Func1<TextViewTextChangeEvent, String>() {
                    @Override
                    public String call(TextViewTextChangeEvent textViewTextChangeEvent) {
                        return textViewTextChangeEvent.text().toString();
                    }
                });
    }
}
