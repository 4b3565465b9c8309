/*
 * Dagger factory for RenriVikAnalyticsEventFactory, written as a single-constant enum so that
 * create() can return that one constant.
 */
package com.renrivik.analytics;

import dagger.internal.Factory;

/**
 * Stateless singleton; every get() returns a new RenriVikAnalyticsEventFactory.
 */
public enum RenriVikAnalyticsEventFactory_Factory implements Factory<RenriVikAnalyticsEventFactory> {

    INSTANCE;

    @Override
    public RenriVikAnalyticsEventFactory get() {
        return new RenriVikAnalyticsEventFactory();
    }

    public static Factory<RenriVikAnalyticsEventFactory> create() {
        return INSTANCE;
    }
}
