// Stand-in for com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation
// (monitoring SDK, not served): sets the client on the builder as it is, unwrapped.
package com.newrelic.agent.android.instrumentation.retrofit;

import retrofit.RestAdapter;
import retrofit.client.Client;

public final class RetrofitInstrumentation {
    private RetrofitInstrumentation() {
    }

    public static RestAdapter.Builder setClient(RestAdapter.Builder builder, Client client) {
        return builder.setClient(client);
    }
}
