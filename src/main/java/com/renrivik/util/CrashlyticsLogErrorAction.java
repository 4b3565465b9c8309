/*
 * Error action that first runs LogErrorAction's own handling, then also reports the same throwable
 * at wtf level under a fixed tag.
 */
package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;

public class CrashlyticsLogErrorAction extends LogErrorAction {
    public CrashlyticsLogErrorAction(String tag, String message) {
        super(tag, message);
    }

    public CrashlyticsLogErrorAction(String tag, String message, Object... args) {
        super(tag, message, args);
    }

    @Override public void call(final Throwable throwable) {
        super.call(throwable);
        Sawyer.wtf("CrashlyticsLogError", throwable, "Got an unexpected onError()!");
    }
}
