/*
 * An immutable Event wrapping one StartupIQ, set once in the constructor and returned unchanged by
 * getStartupIQ.
 */
package com.renrivik.events;

import com.renrivik.extensions.StartupIQ;

public class StartupIQReceivedEvent extends Event {

    private final StartupIQ startupIQ;

    public StartupIQReceivedEvent(StartupIQ startupIQ) {
        this.startupIQ = startupIQ;
    }

    public StartupIQ getStartupIQ() {
        return startupIQ;
    }
}
