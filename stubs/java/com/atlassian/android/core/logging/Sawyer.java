// Stand-in for com.atlassian.android.core.logging.Sawyer (not served): hands each log call to the
// planted trees whose isLoggable lets it through; DebugTree writes to android.util.Log.
package com.atlassian.android.core.logging;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Sawyer {

    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();

    private Sawyer() {
    }

    public static void plant(Tree tree) {
        TREES.add(tree);
    }

    public static void v(String tag, String message, Object... args) {
        log(LoggingPriority.VERBOSE, tag, null, message, args);
    }

    public static void v(String tag, Throwable t, String message, Object... args) {
        log(LoggingPriority.VERBOSE, tag, t, message, args);
    }

    public static void d(String tag, String message, Object... args) {
        log(LoggingPriority.DEBUG, tag, null, message, args);
    }

    public static void d(String tag, Throwable t, String message, Object... args) {
        log(LoggingPriority.DEBUG, tag, t, message, args);
    }

    public static void i(String tag, String message, Object... args) {
        log(LoggingPriority.INFO, tag, null, message, args);
    }

    public static void i(String tag, Throwable t, String message, Object... args) {
        log(LoggingPriority.INFO, tag, t, message, args);
    }

    public static void w(String tag, String message, Object... args) {
        log(LoggingPriority.WARN, tag, null, message, args);
    }

    public static void w(String tag, Throwable t, String message, Object... args) {
        log(LoggingPriority.WARN, tag, t, message, args);
    }

    public static void e(String tag, String message, Object... args) {
        log(LoggingPriority.ERROR, tag, null, message, args);
    }

    public static void e(String tag, Throwable t, String message, Object... args) {
        log(LoggingPriority.ERROR, tag, t, message, args);
    }

    public static void wtf(String tag, String message, Object... args) {
        log(LoggingPriority.ASSERT, tag, null, message, args);
    }

    public static void wtf(String tag, Throwable t, String message, Object... args) {
        log(LoggingPriority.ASSERT, tag, t, message, args);
    }

    private static void log(LoggingPriority priority, String tag, Throwable t, String message, Object[] args) {
        String text = null;
        for (Tree tree : TREES) {
            if (tree.isLoggable(priority)) {
                if (text == null) {
                    text = format(message, args);
                }
                tree.log(priority, tag, text, t);
            }
        }
    }

    private static String format(String message, Object[] args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message + " " + Arrays.toString(args);
        }
    }

    public abstract static class Tree {

        protected boolean isLoggable(LoggingPriority priority) {
            return true;
        }

        protected abstract void log(LoggingPriority priority, String tag, String message, Throwable t);
    }

    public static class DebugTree extends Tree {

        @Override protected void log(LoggingPriority priority, String tag, String message, Throwable t) {
            Log.println(priority.logLevel, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
        }
    }
}
