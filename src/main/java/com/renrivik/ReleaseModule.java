package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;

/**
 * Release build bindings: logs go only to crash reporting.
 */
public class ReleaseModule {

    Sawyer.Tree provideTree() {
        return new ReleaseTree();
    }
}
