// Stand-in for com.google.android.gms.wearable.Wearable (wearable API, not served): no wearable
// layer runs here. Its client finds no wearable service installed, so connecting fails without
// a bind; asked anyway, the node list is empty and the status says the API is not connected.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import java.util.Collections;
import java.util.List;

public class Wearable {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API",
            new Api.AbstractClientBuilder<WearableClient, Api.ApiOptions.NoOptions>() {
                @Override
                public WearableClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                  Api.ApiOptions.NoOptions options,
                                                  GoogleApiClient.ConnectionCallbacks callbacks,
                                                  GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new WearableClient(context, looper, settings, callbacks, failedListener);
                }
            }, new Api.ClientKey<WearableClient>());

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            // The client argument is ignored, so this same immediate empty answer comes whether or
            // not that client connected.
            return PendingResults.immediatePendingResult((GetConnectedNodesResult) new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return Collections.emptyList();
                }

                @Override
                public Status getStatus() {
                    return new Status(CommonStatusCodes.API_NOT_CONNECTED);
                }
            });
        }
    };

    static class WearableClient extends GmsClient<IInterface> {
        WearableClient(Context context, Looper looper, ClientSettings settings,
                       GoogleApiClient.ConnectionCallbacks callbacks,
                       GoogleApiClient.OnConnectionFailedListener failedListener) {
            super(context, looper, 0, settings, callbacks, failedListener);
        }

        @Override
        public void connect(ConnectionProgressReportCallbacks callbacks) {
            // The bind a device would make finds no wearable service here.
            new Handler(getLooper()).post(() ->
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE)));
        }

        @Override
        protected String getStartServiceAction() {
            return Wearable.class.getName() + ".BIND";
        }

        @Override
        protected String getServiceDescriptor() {
            return Wearable.class.getName();
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }
    }
}
