/*
 * Rx error callback that logs the throwable under a fixed tag and message.
 */
package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;

import rx.functions.Action1;

public class LogErrorAction implements Action1<Throwable> {

    final String tag;
    final String message;

    public LogErrorAction(String tag, String message) {
        this.tag     = tag;
        this.message = message;
    }

    /**
     * Formats the message once, at construction. A call with only tag and message picks the other
     * constructor, so any "%" in such a message is kept as written.
     */
    public LogErrorAction(String tag, String message, Object... messageArgs) {
        this.tag     = tag;
        this.message = String.format(message, messageArgs);
    }

    @Override
    public void call(Throwable throwable) {
        Sawyer.e(tag, throwable, message);
    }
}
