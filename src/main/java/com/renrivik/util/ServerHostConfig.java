/*
 * Holds the server host names from the server the user typed and the resolved chat host, logging
 * each at debug level. It also records whether the input looks like an IP address or a domain
 * name.
 */
package com.renrivik.util;

import android.util.Patterns;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.Constants;

public class ServerHostConfig {

    private static final String TAG = ServerHostConfig.class.getSimpleName();
    public final String boshHost;
    public final String chatHost;
    public final String connectHost;
    public final boolean isValidDomain;
    public final String apiHost;

    public ServerHostConfig(String serverTextInput, String resolvedChatHost){

        String boshHost, apiHost, chatHost;

        // The BOSH and API hosts are both the raw input, unchanged.
        apiHost = boshHost = serverTextInput;
        chatHost = resolvedChatHost;

        Sawyer.d(TAG, "Resolved bosh host: %s", boshHost);
        this.boshHost = boshHost;

        Sawyer.d(TAG, "Resolved chathost: %s", chatHost);
        this.chatHost = chatHost;

        this.connectHost = serverTextInput;

        Sawyer.d(TAG, "Resolved apiHost: %s", apiHost);
        this.apiHost = apiHost;

        // Valid when the whole input matches either Android's IP address pattern or the app's
        // domain pattern.
        isValidDomain = Patterns.IP_ADDRESS.matcher(serverTextInput).matches() || Constants.DOMAIN_PATTERN.matcher(serverTextInput).matches();
    }

    // Presume hosts under the cluster domain belong to the cluster
    private boolean isNinjaCluster(String server) {
        // A plain suffix test, so any name ending in that text counts, with or without a dot
        // before it.
        return server.endsWith("chat-cluster.example");
    }

}
