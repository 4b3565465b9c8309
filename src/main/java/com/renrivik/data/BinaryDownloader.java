package com.renrivik.data;

import rx.Observable;

public interface BinaryDownloader {
    /** Emits the body at url, or null when it could not be fetched. */
    Observable<byte[]> download(String url);
}
