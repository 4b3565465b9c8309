/*
 * Fetches hashing instructions as text through the injected HttpClient, from a fixed base URL with
 * the config key appended, and returns the trimmed body or null.
 */
package com.atlassian.android.core.analytics.bcrypt;

import com.atlassian.android.core.analytics.HttpClient;
import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;

import java.net.MalformedURLException;
import java.net.URL;

public class RemoteHashingInstructionsReader implements HashingInstructionsReader {
    private static final String S3_BUCKET = "https://hashing-config.example/config/";
    private final String TAG = "RemoteHashing";
    private final HttpClient httpClient;
    public RemoteHashingInstructionsReader(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public String readInstructions(String configKey) {
        String instructions = null;
        try {
            URL url = new URL(S3_BUCKET + configKey);
            HttpClient.Response resp = httpClient.get(url);
            // Only a 200 response with a non-blank body counts; a null response, any other status
            // or a blank body leaves the result null.
            if (resp != null && resp.responseCode == 200 && StringUtils.isNotBlank(resp.responseBody)) {
                instructions = resp.responseBody.trim();
            }
        } catch (MalformedURLException e) {
            // Only a malformed URL is caught here; unchecked exceptions from httpClient.get pass
            // to the caller.
            Sawyer.e(TAG, e, "Failed to parse s3 bucket URL");
        }
        return instructions;
    }
}
