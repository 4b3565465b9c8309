// Stand-in for com.newrelic.agent.android.NewRelic (monitoring SDK, not served): no agent runs
// here, so naming an interaction records nothing.
package com.newrelic.agent.android;

public final class NewRelic {
    private NewRelic() {
    }

    public static void setInteractionName(String name) {
    }
}
