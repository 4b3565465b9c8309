// Stand-in for com.newrelic.agent.android.background.ApplicationStateMonitor (monitoring SDK, not
// served): with no agent to tell, start and stop reports are dropped.
package com.newrelic.agent.android.background;

public class ApplicationStateMonitor {
    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted() {
    }

    public void activityStopped() {
    }
}
