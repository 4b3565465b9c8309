/*
 * Formats epoch-millisecond timestamps into locale-aware strings through the platform DateUtils,
 * offering time-only, short date-plus-time and long weekday-date variants, and exposes the today
 * check as an instance method.
 */
package com.renrivik.util;

import android.content.Context;
import android.text.format.DateUtils;

public class AndroidDateFormatter {

    public String formatWithTime(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
    }

    public String formatWithDateAndTime(Context context, long time) {
        String fmtTime = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
        // The date part omits the year and abbreviates the month, and it is placed before the time
        // with one space between them.
        String fmtDate = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        return String.format("%s %s", fmtDate, fmtTime);
    }

    public String formatWithLongDate(Context context, long timestamp) {
        return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    public boolean isToday(long time) {
        return DateUtils.isToday(time);
    }
}
