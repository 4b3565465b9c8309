/*
 * Posts a "notification viewed on the watch" analytics event only when Play services is available
 * and at least one wearable node is connected. The check builds a fresh Wearable API client and
 * runs the connection on a single background thread shared by all instances. The caller blocks
 * until that thread returns.
 */
package com.renrivik.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class WearableConnectionManager {

    /**
     * Static and single-threaded, so checks from every instance run one at a time.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Milliseconds; caps only blockingConnect, not the node query that follows.
     */
    private static final int CONNECTION_TIME_OUT = 1000;

    private final Context context;
    /**
     * Rebuilt on every check and read by WearCallable, which runs on the executor thread.
     */
    private GoogleApiClient googleApiClient;

    public WearableConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Returns false at once if Play services is not available, without building a client.
     */
    private boolean isWearConnected() {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS)
            return false;

        return connectAndCheck();
    }

    private void initGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
    }

    /**
     * Builds a fresh client before submitting the callable, which reads googleApiClient. The
     * caller's thread waits on future.get with no timeout of its own. Interruption or a failure
     * inside the callable is printed and yields false.
     */
    private boolean connectAndCheck() {
        initGoogleApiClient();
        boolean isConnected = false;
        Future<Boolean> future = executorService.submit(new WearCallable());
        try {
            isConnected = future.get().booleanValue();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return isConnected;
    }


    /**
     * Blocks while the connection and node query run.
     */
    public void fireNotificationViewedOnTheWatchEvent() {
        if (isWearConnected()) {
            RenriVikAnalyticsEvent analyticsEvent = new RenriVikAnalyticsEvent(
                    RenriVikAnalyticsEventType.NOTIFICATION_VIEWED_ON_THE_WATCH);
            analyticsEvent.post();
        }
    }

    private class WearCallable implements Callable<Boolean> {
        @Override
        public Boolean call() throws Exception {
            boolean isSuccess = false;
            // Blocks the executor thread for at most CONNECTION_TIME_OUT ms; a failed connection
            // returns false right away.
            ConnectionResult connectionResult = googleApiClient.blockingConnect(CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
            if (!connectionResult.isSuccess())
                return isSuccess;
            NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
            List<Node> nodes = result.getNodes();
            // Any connected node counts; e.g. one paired watch gives true, none gives false.
            isSuccess = nodes.size() > 0;
            googleApiClient.disconnect();
            return isSuccess;
        }
    }
}
