/*
 * Downloads a URL's bytes as an Rx Observable. download() wraps a blocking OkHttp call in
 * fromCallable, so nothing is requested until subscription, and the request runs on the
 * subscribing thread.
 */
package com.renrivik.net;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.data.BinaryDownloader;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;

/**
 * Fetches a URL with a plain GET when subscribed. A failed request or a non-2xx answer emits null.
 */
public class OkHttpBinaryDownloader implements BinaryDownloader {
    private static final String TAG = OkHttpBinaryDownloader.class.getSimpleName();

    private final OkHttpClient client;

    public OkHttpBinaryDownloader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Observable<byte[]> download(final String url) {
        return Observable.fromCallable(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                // Try-with-resources closes the response on every path, including the non-2xx one.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful()) {
                        return response.body().bytes();
                    }
                    Sawyer.w(TAG, "Download of %s failed: %d", url, response.code());
                } catch (IOException | IllegalArgumentException e) {
                    // Request.Builder.url throws IllegalArgumentException for a malformed URL; it
                    // is logged and turned into a null result like an I/O failure.
                    Sawyer.w(TAG, e, "Download of %s failed", url);
                }
                return null;
            }
        });
    }
}
