/*
 * Uploads a stream through OkHttp while reporting progress. writeTo copies the stream to the sink
 * in 8 KiB chunks and works out the percent of the declared size written so far. It calls the
 * subclass's onProgressUpdate only when that percent changes.
 */
package com.renrivik.net;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

/**
 * Streams an InputStream as a request body, reporting each whole percent written. The stream is
 * closed once written, so the body can be sent only once.
 */
public abstract class ProgressStreamRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 8192;

    private final MediaType contentType;
    private final long size;
    private final InputStream inputStream;

    public ProgressStreamRequestBody(MediaType contentType, long size, InputStream inputStream) {
        this.contentType = contentType;
        this.size = size;
        this.inputStream = inputStream;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return size;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long written = 0;
        // Starting at -1 makes the first chunk always report, even when it rounds to 0 percent.
        int lastPercent = -1;
        try {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                written += read;
                // Example: with size 20000, the first 8192 bytes give 8192*100/20000 = 40. The min
                // caps the value at 100 if the stream is longer than declared, and a size of 0 or
                // less reports 0 throughout.
                int percent = size > 0 ? (int) Math.min(100, written * 100 / size) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    onProgressUpdate(percent);
                }
            }
        } finally {
            // Closing in finally releases the stream even when a sink write throws.
            Util.closeQuietly(inputStream);
        }
    }

    protected abstract void onProgressUpdate(int progressPercent);
}
