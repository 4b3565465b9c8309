// Stand-in for com.newrelic.agent.android.api.v2.TraceFieldInterface (monitoring SDK, not
// served): a marker for classes the agent would trace.
package com.newrelic.agent.android.api.v2;

public interface TraceFieldInterface {
}
