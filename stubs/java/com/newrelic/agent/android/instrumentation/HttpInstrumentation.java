// Stand-in for com.newrelic.agent.android.instrumentation.HttpInstrumentation (monitoring SDK, not
// served): hands back the connection unwrapped.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public final class HttpInstrumentation {
    private HttpInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
