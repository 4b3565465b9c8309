/*
 * Sends and receives JSON over HttpURLConnection. Each connection is opened through
 * HttpInstrumentation and gets the same timeouts and JSON headers. post streams a request body and
 * then reads the reply, while get only reads. Both return a Response with the status code and, for
 * 200 only, the UTF-8 body. Any exception is logged and gives null, and closeQuietly always
 * releases the streams and the connection in finally.
 */
package com.atlassian.android.core.analytics;

import com.atlassian.android.core.logging.Sawyer;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Simple http client for making calls to APIs.
 */
public class HttpClient {

    /**
     * Equals 200; callers compare Response.responseCode against it.
     */
    public static final int RESP_OK = HttpURLConnection.HTTP_OK;
    /**
     * Milliseconds, applied separately to connecting and to reading, so each phase can wait up to
     * 10 seconds.
     */
    public static final int DEFAULT_TIMEOUT = 10000;

    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * responseBody is null whenever responseCode is not 200; a null Response means no status was
     * obtained at all.
     */
    public static class Response {
        public final int responseCode;
        public final String responseBody;

        public Response(int responseCode, String responseBody) {
            this.responseCode = responseCode;
            this.responseBody = responseBody;
        }
    }

    public Response post(URL url, String json) {

        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        InputStream is = null;
        Response result = null;
        try {
            urlConnection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
            urlConnection.setConnectTimeout(DEFAULT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
            urlConnection.setRequestProperty("Accept-Encoding", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            //Needed for streaming entity
            urlConnection.setDoOutput(true);
            // A chunk length of 0 tells HttpURLConnection to use its default chunk size, so the
            // body is streamed without computing a Content-Length first.
            urlConnection.setChunkedStreamingMode(0);

            os = new BufferedOutputStream(urlConnection.getOutputStream());
            // Encodes as UTF-8 to match the charset in the Content-Type header; a null json throws
            // here and ends in the catch, so the result is null.
            os.write(json.getBytes("UTF-8"));
            os.flush();
            // Closing the stream finishes the request body before the status is read below.
            os.close();

            // This waits for the server's status line; a timeout or connection error here lands in
            // the catch.
            int responseCode = urlConnection.getResponseCode();
            Sawyer.d(TAG, "Resp code %d", responseCode);
            String responseString = null;
            // Only exactly 200 reads the body; other 2xx codes, such as 201, come back with a null
            // body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                responseString = inputStreamToString(is);
                Sawyer.d(TAG, "response = %d, body %s", responseCode, responseString);
            } else {
                Sawyer.e(TAG, "Failed to post events, got response code %d", responseCode);
            }
            // Error codes are still wrapped in a Response, so null means an exception occurred,
            // not a bad status.
            result = new Response(responseCode, responseString);

        } catch (Exception e) {
            Sawyer.e(TAG, e, "Failed to retrieve URL");
        } finally {
            closeQuietly(urlConnection, os, is);
        }
        return result;
    }

    /**
     * No output is enabled, so the connection uses its default GET method and sends no body.
     */
    public Response get(URL url) {

        HttpURLConnection urlConnection = null;
        InputStream is = null;
        Response result = null;
        try {
            urlConnection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
            urlConnection.setConnectTimeout(DEFAULT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Accept-Encoding", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            int responseCode = urlConnection.getResponseCode();
            Sawyer.d(TAG, "Resp code %d", responseCode);
            String responseString = null;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                responseString = inputStreamToString(is);
                Sawyer.d(TAG, "response = %d, body %s", responseCode, responseString);
            } else {
                Sawyer.e(TAG, "Failed to get, response code %d", responseCode);
            }
            result = new Response(responseCode, responseString);

        } catch (Exception e) {
            Sawyer.e(TAG, e, "Failed to retrieve URL");
        } finally {
            // get has no output stream, so null is passed for it.
            closeQuietly(urlConnection, null, is);
        }
        return result;
    }

    /**
     * Streams are closed before disconnecting; a failed close is logged and does not stop the
     * remaining cleanup.
     */
    private void closeQuietly(HttpURLConnection urlConnection, OutputStream os, InputStream is) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                Sawyer.e(TAG, e, "Could not close output stream!");
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Sawyer.e(TAG, e, "Could not close input stream!");
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    /**
     * The stream is not closed here; the caller's closeQuietly does that.
     */
    public String inputStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] mAtchar = new byte[1024];
        // read returns the number of bytes filled, or -1 at end of stream; for example, a
        // 2500-byte body arrives as 1024, 1024 and 452.
        for (int in = 0; (in = is.read(mAtchar)) != -1; ) {
            baos.write(mAtchar, 0, in);
        }
        // All bytes are decoded at once, so a multi-byte UTF-8 character split across two reads is
        // still decoded correctly.
        return baos.toString("UTF-8");
    }
}
