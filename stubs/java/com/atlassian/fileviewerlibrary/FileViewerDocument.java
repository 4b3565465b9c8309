package com.atlassian.fileviewerlibrary;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/* Stand-in for the Atlassian file viewer library (not served): a remote file and its files in the app's cache. */
public class FileViewerDocument {
    final Uri uri;
    final File file;
    final File convertedFile;

    private FileViewerDocument(Uri uri, File file, File convertedFile) {
        this.uri = uri;
        this.file = file;
        this.convertedFile = convertedFile;
    }

    /** The stand-in viewer has no share action, so the shareable link is not kept. */
    public void setExternalUri(Uri externalUri) {
    }

    public boolean canDownload() {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    public boolean convertedFileExists() {
        return convertedFile.exists();
    }

    public static class Builder {
        private final Context context;
        private final Uri uri;

        public Builder(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        /** The cache files are named from a digest of the URL and keep the extension of its file name. */
        public FileViewerDocument build() throws UnsupportedEncodingException, NoSuchAlgorithmException {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(URLEncoder.encode(uri.toString(), "UTF-8").getBytes("UTF-8"));
            String name = String.format("%040x", new BigInteger(1, digest));
            String fileName = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
            String extension = fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
            File dir = new File(context.getCacheDir(), "fileviewer");
            return new FileViewerDocument(uri, new File(dir, name + extension), new File(dir, name + ".converted.pdf"));
        }
    }
}
