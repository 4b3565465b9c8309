/*
 * Logging tree that reports only ASSERT as loggable, and sends messages to Crashlytics only when
 * Fabric is initialised and a throwable is attached.
 */
package com.renrivik;

import com.atlassian.android.core.logging.LoggingPriority;
import com.atlassian.android.core.logging.Sawyer;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class ReleaseTree extends Sawyer.Tree {

    @Override protected boolean isLoggable(LoggingPriority priority) {
        return priority == LoggingPriority.ASSERT;
    }

    @Override protected void log(LoggingPriority priority, String tag, String message, Throwable t) {
        // A message without a throwable is dropped, even at ASSERT priority.
        if (Fabric.isInitialized() && t != null) {
            Crashlytics.log(message);
            Crashlytics.logException(t);
        }
    }
}
