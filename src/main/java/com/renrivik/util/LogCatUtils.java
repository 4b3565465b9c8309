/*
 * Captures the device log and writes it to a file in the app's cache directory, returning that
 * file's Uri. getLogs runs logcat once and collects its output as one string. writeLogs saves any
 * string, and dumpLogs chains the two.
 */
package com.renrivik.util;

import android.content.Context;
import android.net.Uri;

import com.atlassian.android.core.logging.Sawyer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogCatUtils {
    private static final String TAG = "LogCatUtils";
    private LogCatUtils() {
        // Hide the constructor.
    }

    public static Uri dumpLogs(Context context, String email) {
        String logs = getLogs();
        return writeLogs(context, logs, email);
    }

    public static Uri writeLogs(Context context, String logs, String email) {
        Uri uri = null;
        try {
            File directory = context.getCacheDir();
            // The email becomes part of the file prefix; createTempFile then inserts a unique
            // number before ".log", so repeated dumps do not overwrite each other.
            String filename = String.format("renrivik_android_%s_%s", "3.20.001", email);

            File logFile = File.createTempFile(filename, ".log", directory);
            FileOutputStream os = new FileOutputStream(logFile);
            // If getLogs returned null this throws; like any other failure here it is caught, and
            // the method returns null.
            os.write(logs.getBytes());
            os.close();
            uri = Uri.fromFile(logFile);
        } catch (Exception e) {
            //ignored
        }

        return uri;
    }

    public static String getLogs() {
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // "-d" makes logcat dump the current buffer and exit, so the read loop ends when the
            // stream does.
            process = Runtime.getRuntime().exec("logcat -d");
            bufferedReader =
                new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                // readLine strips line endings, so each line is rejoined with the platform
                // separator.
                log.append(System.getProperty("line.separator"));
            }
            return log.toString();
        } catch (IOException e) {
            Sawyer.e(TAG, e, "Failed to read logs");
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    //ignored
                }
            }
            if (process != null) {
                // Ends the child process even when reading failed part-way.
                process.destroy();
            }
        }
    }
}
