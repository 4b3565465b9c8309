/*
 * Shared base for mode controllers that keeps a Context and the mode host; exitActiveMode asks
 * that host to leave whatever mode is active.
 */
package com.pspdfkit.framework;

import android.content.Context;

public abstract class BaseModeController {

    protected Context context;
    /**
     * Both subclasses pass their fragment as this host.
     */
    protected AnnotationModeController modeHost;

    public BaseModeController(Context context, AnnotationModeController modeHost) {
        this.context = context;
        this.modeHost = modeHost;
    }

    public void exitActiveMode() {
        modeHost.exitCurrentlyActiveMode();
    }
}
