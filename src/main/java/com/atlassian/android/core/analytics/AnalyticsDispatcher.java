/*
 * Turns a batch of analytics events into JSON with Gson, posts it to the configured events URL
 * through the shared HttpClient, and turns a 200 reply body back into a result object. The method
 * returns null when the post fails, when the reply is not 200, when the body is blank, when the
 * URL is malformed, or when the reply cannot be parsed. AnalyticsManager takes null as failure and
 * puts the batch back in its queue.
 */
package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsRequest;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsResult;
import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.MalformedURLException;
import java.net.URL;

public class AnalyticsDispatcher implements IAnalyticsDispatcher {

    private static final String TAG = AnalyticsDispatcher.class.getSimpleName();
    private final String LOGTAG = this.getClass().getName();

    private final Gson gson = new Gson();
    private final AnalyticsConfig config;
    private final HttpClient httpClient;

    public AnalyticsDispatcher(AnalyticsConfig config, HttpClient httpClient) {
        this.config = config;
        this.httpClient = httpClient;
    }

    @Override
    public AnalyticsDispatchEventsResult dispatchEvent(AnalyticsDispatchEventsRequest analyticsDispatchEventsRequest) {
        Sawyer.d(LOGTAG, "dispatchEvent");
        AnalyticsDispatchEventsResult result = null;

        // Serialisation happens outside the try block, so an exception thrown here reaches the
        // caller instead of becoming null.
        final String request = gson.toJson(analyticsDispatchEventsRequest);
        Sawyer.d(LOGTAG, "request = %s ", request);
        try {
            // The base URL and endpoint are joined as they are, with no separator added, so any
            // slash between them must already be in one of the two values.
            final URL url = new URL(config.getApiUrl() + config.getEventsEndPoint());
            final HttpClient.Response resp = httpClient.post(url, request);
            // post() returns null when the request failed
            if (resp != null && resp.responseCode == HttpClient.RESP_OK) {
                // A 200 reply with a blank body leaves the result null, so that batch also counts
                // as failed.
                if (StringUtils.isNotBlank(resp.responseBody)) {
                    result = gson.fromJson(resp.responseBody, AnalyticsDispatchEventsResult.class);
                }
            }
        } catch (MalformedURLException e) {
            Sawyer.e(TAG, e, "Could not parse URL!");
        } catch (JsonParseException e) {
            Sawyer.e(TAG, e, "Could not parse response body!");
        }

        return result;
    }

}
