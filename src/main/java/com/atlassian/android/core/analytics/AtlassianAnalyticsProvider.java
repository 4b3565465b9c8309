/*
 * Keeps one AnalyticsManager for each context in a concurrent map. It creates a manager the first
 * time a context is asked for and stops it when the context is unregistered. The context is the
 * map key, so its equals and hashCode decide which contexts share a manager.
 */
package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AtlassianAnalyticsProvider<T extends AnalyticsContext, U extends AnalyticsEventFactory<T>> {

    protected final U eventFactory;
    private final ConcurrentMap<T, AnalyticsManager<T>> managers = new ConcurrentHashMap<T, AnalyticsManager<T>>();

    public AtlassianAnalyticsProvider(U eventFactory) {
        this.eventFactory = eventFactory;
    }

    public AnalyticsManager<T> getAnalyticsManager(T context) {
        return getAnalyticsManager(context, null);

    }

    public AnalyticsManager<T> getAnalyticsManager(T context, AnalyticsConfig config) {

        // A config passed here only matters when a new manager is created; an existing manager is
        // returned unchanged.
        AnalyticsManager<T> result = managers.get(context);
        if (result == null) {
            if (config != null) {
                result = new AnalyticsManager<T>(eventFactory, context, null, null, config);
            } else {
                result = new AnalyticsManager<T>(eventFactory, context);
            }
            // Two threads can both miss and each build a manager. putIfAbsent keeps whichever was
            // stored first, and the other one is stopped so that its timer and executor do not run
            // on.
            AnalyticsManager<T> existing = managers.putIfAbsent(context, result);
            if (existing != null) {
                result.stop();
                result = existing;
            }
        }
        return result;
    }

    public U getEventFactory() {
        return eventFactory;
    }

    public void unregisterContext(T context) {
        if (context != null) {
            AnalyticsManager<T> result = managers.remove(context);
            if (result != null) {
                result.stop();
            }
        }
    }

    public void clearAllManagers() {
        // The concurrent map's key set tolerates removal during iteration, so unregistering inside
        // the loop does not throw.
        for (T context : managers.keySet()) {
            unregisterContext(context);
        }
    }

}
