/*
 * Copies the content at a FileInfo's URI into an uploads folder under the cache directory.
 * doInBackground streams the data into a temporary .part file, publishing progress as it goes, and
 * renames the file when the copy is complete. onProgressUpdate and onPostExecute pass progress and
 * the outcome to the listener on the main thread. A failure returns null, and the error field
 * carries the exception from the background thread to onPostExecute.
 */
package com.renrivik.data;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.util.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked file into the app's cache, so it stays readable until it is uploaded.
 * Progress is reported in whole percent when the size is known.
 */
public class FileCopyTask extends AsyncTask<Void, Integer, FileInfo> {
    private static final String TAG = FileCopyTask.class.getSimpleName();
    private static final String UPLOAD_DIR = "uploads";

    public interface CompletionListener {
        void onSuccess(FileInfo newFileInfo);

        void onProgress(int progressPercent);

        void onFailure(Throwable t);
    }

    private final Context context;
    private final FileInfo source;
    private final CompletionListener listener;
    private Throwable error;

    public FileCopyTask(Context context, FileInfo source, CompletionListener listener) {
        // The application context is kept, so a long copy does not hold on to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.source = source;
        this.listener = listener;
    }

    @Override
    protected FileInfo doInBackground(Void... params) {
        File dir = new File(context.getCacheDir(), UPLOAD_DIR);
        // getName strips any directory part, so "a/b.pdf" becomes "b.pdf" and the target stays
        // inside the uploads folder; a null name becomes "upload".
        String name = source.getName() == null ? "upload" : new File(source.getName()).getName();
        File target = new File(dir, name);
        long total = source.getSize();
        try (InputStream in = context.getContentResolver().openInputStream(source.getUri())) {
            // mkdirs returns false when the folder already exists, so isDirectory decides whether
            // that counts as failure.
            if (in == null || (!dir.mkdirs() && !dir.isDirectory())) {
                throw new IOException("Cannot copy " + source.getUri());
            }
            // Each copy writes a file of its own and then takes the name, so a second copy of the
            // same pick never truncates a file that an upload is reading.
            File part = File.createTempFile("copy", ".part", dir);
            try (OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long copied = 0;
                int lastPercent = -1;
                int read;
                // Cancellation is checked before each write, so the loop stops within one
                // 8192-byte buffer of the request.
                while ((read = in.read(buffer)) != -1 && !isCancelled()) {
                    out.write(buffer, 0, read);
                    copied += read;
                    // With a size of 20000, the first 8192 bytes give 819200 / 20000 = 40 percent;
                    // min caps the value at 100 when the stream is longer than the reported size.
                    // An unknown size gives -1, which never exceeds lastPercent, so nothing is
                    // published.
                    int percent = total > 0 ? (int) Math.min(100, copied * 100 / total) : -1;
                    // Only increases are published, so there are at most 101 progress calls.
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            }
            // The cancelled result never reaches onPostExecute, because AsyncTask calls
            // onCancelled instead, and that is not overridden here, so the listener gets no
            // callback.
            if (isCancelled()) {
                part.delete();
                return null;
            }
            if (!part.renameTo(target)) {
                throw new IOException("Cannot copy " + source.getUri());
            }
            // The new FileInfo points at the cached copy and carries over the source's preview
            // flag.
            return new FileInfo(Uri.fromFile(target), context, source.getCanShowPreview());
        } catch (IOException | SecurityException e) {
            Sawyer.e(TAG, e, "Could not copy file %s", source.getUri());
            error = e;
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(FileInfo result) {
        if (result != null) {
            listener.onSuccess(result);
        } else {
            // doInBackground returns null outside a cancellation only from the catch block, so
            // error is set whenever this runs.
            listener.onFailure(error);
        }
    }
}
