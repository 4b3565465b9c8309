package com.renrivik.util.time;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The device locale's pattern for the skeleton, or the fallback where the platform has none.
     */
    public static String getBestDateTimePattern(String skeleton, String fallbackPattern) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
        }
        return fallbackPattern;
    }

    /**
     * The Expires form of a cookie, e.g. "Thu, 01 Jan 2026 00:00:00 GMT".
     */
    public static String cookieExpirationFormat(long millisEpoch) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millisEpoch));
    }

    /**
     * The time of day in the user's 12 or 24 hour setting.
     */
    public static String formatTime(Context context, long millisEpoch) {
        return DateFormat.getTimeFormat(context).format(new Date(millisEpoch));
    }
}
