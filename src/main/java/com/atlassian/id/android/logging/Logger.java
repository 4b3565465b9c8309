/*
 * Logging that can be switched off: setCanLog turns output on or off, canLog reports the switch,
 * and each level takes either a plain message or a format string with its arguments.
 */
package com.atlassian.id.android.logging;

/**
 * Logging that can be switched on and off.
 */
public interface Logger {

    void setCanLog(boolean canLog);

    boolean canLog();

    void verbose(String tag, String msg);

    void verbose(String tag, String format, Object... args);

    void debug(String tag, String msg);

    void debug(String tag, String format, Object... args);

    void info(String tag, String msg);

    void info(String tag, String format, Object... args);

    void warn(String tag, String msg);

    void warn(String tag, String format, Object... args);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable tr);

    /**
     * Unlike the other error overload that takes a throwable, this one takes the throwable before
     * the format.
     */
    void error(String tag, Throwable tr, String format, Object... args);
}
