// Stand-in for com.atlassian.android.core.logging (not served): log levels, in android.util.Log's order.
package com.atlassian.android.core.logging;

import android.util.Log;

public enum LoggingPriority {
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT);

    final int logLevel;

    LoggingPriority(int logLevel) {
        this.logLevel = logLevel;
    }
}
