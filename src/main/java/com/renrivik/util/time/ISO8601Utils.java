package com.renrivik.util.time;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * ISO 8601 dates as the server writes them, over Gson's parser and formatter.
 */
public final class ISO8601Utils {

    private ISO8601Utils() {
    }

    /**
     * @throws IllegalArgumentException when the text is not an ISO 8601 date
     */
    public static Date parse(String date) {
        try {
            return com.google.gson.internal.bind.util.ISO8601Utils.parse(date, new ParsePosition(0));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static String format(Date date) {
        return com.google.gson.internal.bind.util.ISO8601Utils.format(date);
    }
}
