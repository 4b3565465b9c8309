package com.pspdfkit.framework;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File names and temporary files for saving and printing. */
public final class FileNameSanitizer {

    private FileNameSanitizer() {
    }

    /** Replaces the characters file systems reject; an empty name becomes "document". */
    public static String sanitize(String name) {
        String clean = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_").trim();
        return clean.isEmpty() ? "document" : clean;
    }

    /** Creates an empty file with the extension in the cache folder; null when that fails. */
    public static String createTempFile(Context context, String extension) {
        try {
            return File.createTempFile("pspdf", "." + extension, context.getCacheDir()).getPath();
        } catch (IOException e) {
            return null;
        }
    }

    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }
}
