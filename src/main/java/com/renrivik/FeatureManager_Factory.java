package com.renrivik;

import dagger.internal.Factory;

/**
 * A single enum constant is the factory, and every get call builds a new FeatureManager.
 */
public enum FeatureManager_Factory implements Factory<FeatureManager> {
    INSTANCE;

    @Override
    public FeatureManager get() {
        return new FeatureManager();
    }

    public static Factory<FeatureManager> create() {
        return INSTANCE;
    }
}
