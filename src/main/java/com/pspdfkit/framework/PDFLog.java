/*
 * Static logging facade: each call forwards to one shared logger with an Android priority (4 info,
 * 5 warning, 6 error) and a category number, and the logger decides whether to print. With the
 * default logger, methods that fix the category at -1 or 2 print nothing, and the others print
 * only when the caller passes 7. setEnabled switches the shared logger off entirely, and output
 * goes through android.util.Log.println.
 */
package com.pspdfkit.framework;

import android.util.Log;

public final class PDFLog {
    /**
     * Shared logger that every static method and setEnabled act on.
     */
    private static BaseLogger currentLogger = new DefaultLogger();

    public static void setEnabled(boolean enabled) {
        currentLogger.enabled = enabled;
    }

    public static void logInfo(int i, String tag, String message, Object... args) {
        currentLogger.log(4, i, tag, null, message, args);
    }

    public static void logInfoWithThrowable(String tag, Throwable throwable, String message, Object... args) {
        currentLogger.log(4, -1, tag, throwable, message, args);
    }

    public static void logWarning(int i, String tag, String message, Object... args) {
        currentLogger.log(5, i, tag, null, message, args);
    }

    public static void logWarningWithThrowable(String tag, Throwable throwable, String message, Object... args) {
        currentLogger.log(5, 2, tag, throwable, message, args);
    }

    public static void logWarningMessage(String tag, String message, Object... args) {
        currentLogger.log(5, -1, tag, null, message, args);
    }

    public static void logWarningThrowable(String tag, Throwable throwable, String message, Object... args) {
        currentLogger.log(5, -1, tag, throwable, message, args);
    }

    public static void logError(int i, String tag, String message, Object... args) {
        currentLogger.log(6, i, tag, null, message, args);
    }

    public static void logErrorWithThrowable(int i, String tag, Throwable throwable, String message, Object... args) {
        currentLogger.log(6, i, tag, throwable, message, args);
    }

    public static void logErrorMessage(String tag, String message, Object... args) {
        currentLogger.log(6, -1, tag, null, message, args);
    }

    public static void logErrorThrowable(String tag, Throwable throwable, String message, Object... args) {
        currentLogger.log(6, -1, tag, throwable, message, args);
    }

    public static class AssertOnlyLogger extends AndroidLogger {
        // Only category 7 passes this filter.
        @Override
        protected final boolean shouldLog(int category) {
            return category == 7;
        }
    }

    public abstract static class AndroidLogger extends BaseLogger {
        @Override
        public final void println(int priority, String tag, String message) {
            Log.println(priority, tag, message);
        }
    }

    public abstract static class BaseLogger {
        /**
         * Checked before the category filter; when false nothing is formatted or printed.
         */
        boolean enabled = true;

        protected boolean shouldLog(int category) {
            return true;
        }

        /**
         * The tag is checked only after the enabled and category filters pass, so a null tag goes
         * unnoticed when the message would be filtered anyway. Nothing is printed when both
         * message and throwable are missing.
         */
        final void log(int priority, int category, String tag, Throwable throwable, String message, Object... args) {
            if (enabled && shouldLog(category)) {
                if (tag == null) {
                    throw new NullPointerException("PDFLog needs valid log tag");
                }
                // An empty message is treated like a missing one.
                String text;
                if (message != null && message.equals("")) {
                    text = null;
                } else {
                    text = message;
                }
                if (text != null || throwable != null) {
                    if (text != null) {
                        // Formatting runs only when arguments are given, so a message with a
                        // percent sign but no args prints literally; "%d pages" with 3 prints "3
                        // pages".
                        if (args.length > 0) {
                            text = String.format(text, args);
                        }
                        if (throwable != null) {
                            text = text + "\n" + Log.getStackTraceString(throwable);
                        }
                    } else {
                        // With no message, the stack trace alone is printed.
                        text = Log.getStackTraceString(throwable);
                    }
                    println(priority, tag, text);
                }
            }
        }

        public abstract void println(int priority, String tag, String message);
    }
}
