/*
 * Dagger factory for MessageConfirmationMonitor: the single enum constant is shared, but each
 * get() builds a new, dependency-free monitor.
 */
package com.renrivik.analytics;

import dagger.internal.Factory;

public enum MessageConfirmationMonitor_Factory implements Factory<MessageConfirmationMonitor> {
    INSTANCE;

    @Override
    public MessageConfirmationMonitor get() {
        return new MessageConfirmationMonitor();
    }

    public static Factory<MessageConfirmationMonitor> create() {
        return INSTANCE;
    }
}
