/*
 * Everything runs from one call to start(); Builder supplies the context, the document and the
 * optional listeners. A saved conversion is shown at once. Otherwise the download runs on the io
 * scheduler: it reuses an existing cache file, or it streams an HTTP 200 body to a .part file and
 * renames that file into place. Back on the main thread, the file counts as a PDF when its first
 * five bytes match the PDF header. Download failures, refused conversions and unsupported types
 * reach FileViewerListener only when one was set.
 */
package com.atlassian.fileviewerlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renrivik.beta.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import okio.BufferedSink;
import okio.Okio;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/*
 * Stand-in for the Atlassian file viewer library (not served). It downloads the document into its cache file, shows a
 * PDF (or an earlier conversion of the document) in FileViewerActivity and hands any other type to the conversion
 * listener. No licence is installed here: the PDF viewer's own licence stand-in refuses every licensed feature.
 */
public class FileViewer {
    private final Context context;
    private final FileViewerDocument document;
    private final FileViewerConversionListener conversionListener;
    private final FileViewerListener listener;

    private FileViewer(Builder builder) {
        context = builder.context;
        document = builder.document;
        conversionListener = builder.conversionListener;
        listener = builder.listener;
    }

    public void start() {
        if (document.convertedFileExists()) {
            show(document.convertedFile);
            return;
        }
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws IOException {
                return download();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {
            @Override
            public void call(File file) {
                if (isPdf(file)) {
                    show(file);
                } else if (conversionListener == null || !conversionListener.onConversionRequired(document, FileViewer.this, new FileViewerConversionListenerCallbacks() {
                    @Override
                    public void conversionDone(File convertedFile) {
                        show(convertedFile.renameTo(document.convertedFile) ? document.convertedFile : convertedFile);
                    }
                })) {
                    fail(context.getString(R.string.fileviewer_unsupported_type));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                fail(context.getString(R.string.fileviewer_download_failed, throwable.getMessage()));
            }
        });
    }

    private File download() throws IOException {
        if (document.file.exists()) {
            return document.file;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(document.uri.toString()).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            File part = new File(document.file.getPath() + ".part");
            document.file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); BufferedSink out = Okio.buffer(Okio.sink(part))) {
                out.writeAll(Okio.source(in));
            }
            if (!part.renameTo(document.file)) {
                throw new IOException("Cannot write " + document.file);
            }
            return document.file;
        } finally {
            connection.disconnect();
        }
    }

    private static boolean isPdf(File file) {
        byte[] head = new byte[5];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == head.length && "%PDF-".equals(new String(head, "US-ASCII"));
        } catch (IOException e) {
            return false;
        }
    }

    private void show(File file) {
        Intent intent = new Intent(context, FileViewerActivity.class).setData(Uri.fromFile(file))
                .putExtra(Intent.EXTRA_TITLE, document.uri.getLastPathSegment());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void fail(String message) {
        if (listener != null) {
            listener.onViewerError(new FileViewerError(message));
        }
    }

    public static class Builder {
        private final Context context;
        private final FileViewerDocument document;
        private FileViewerConversionListener conversionListener;
        private FileViewerListener listener;

        /** The focused view may be null; the stand-in shows no progress on it. */
        public Builder(Context context, View focusedView, FileViewerDocument document) {
            this.context = context;
            this.document = document;
        }

        public Builder setConversionListener(FileViewerConversionListener conversionListener) {
            this.conversionListener = conversionListener;
            return this;
        }

        public Builder setPSPDFKitLicenseKey(String licenseKey) {
            return this;
        }

        public Builder setFileViewerListener(FileViewerListener listener) {
            this.listener = listener;
            return this;
        }

        public FileViewer build() {
            return new FileViewer(this);
        }
    }
}
