/*
 * Supplies RenriVikAnalytics to Dagger. It holds an application provider and an analytics provider
 * typed on the analytics context and event factory, and passes the values they return into the
 * constructor. The null checks on both providers are Java assertions, so they run only when
 * assertions are enabled; create() is the static entry point that wraps the same constructor.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.renrivik.RenriVikApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. Each get() builds a new RenriVikAnalytics, resolving both providers at that call.
 */
public final class RenriVikAnalytics_Factory implements Factory<RenriVikAnalytics> {
    private final Provider<RenriVikApplication> appProvider;
    private final Provider<AtlassianAnalyticsProvider<RenriVikAnalyticsContext,RenriVikAnalyticsEventFactory>>
            analyticsProvider;

    public RenriVikAnalytics_Factory(Provider<RenriVikApplication> appProvider,
            Provider<AtlassianAnalyticsProvider<RenriVikAnalyticsContext,RenriVikAnalyticsEventFactory>>
                analyticsProvider) {
        assert appProvider != null;
        this.appProvider = appProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public RenriVikAnalytics get() {
        return new RenriVikAnalytics(appProvider.get(), analyticsProvider.get());
    }

    public static Factory<RenriVikAnalytics> create(Provider<RenriVikApplication> appProvider,
            Provider<AtlassianAnalyticsProvider<RenriVikAnalyticsContext,RenriVikAnalyticsEventFactory>>
                    analyticsProvider){
        return new RenriVikAnalytics_Factory(appProvider, analyticsProvider);
    }
}
