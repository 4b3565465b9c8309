/*
 * Dagger factory for PerfAnalyticsMonitor. Each get() reads the prefs provider and builds a new
 * monitor, and because the constructor registers with the event bus, each new instance is
 * registered as well.
 */
package com.renrivik.analytics;

import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PerfAnalyticsMonitor_Factory implements Factory<PerfAnalyticsMonitor> {
    private final Provider<RenriVikPrefs> prefsProvider;

    public PerfAnalyticsMonitor_Factory(Provider<RenriVikPrefs> prefsProvider) {
        assert prefsProvider != null;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public PerfAnalyticsMonitor get() {
        return new PerfAnalyticsMonitor(prefsProvider.get());
    }

    public static Factory<PerfAnalyticsMonitor> create(Provider<RenriVikPrefs> prefsProvider) {
        return new PerfAnalyticsMonitor_Factory(prefsProvider);
    }
}
