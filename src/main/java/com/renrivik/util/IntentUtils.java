/*
 * Opens URIs and shared files in other apps or in an in-app file viewer. Both public viewUri
 * overloads end in the private one, which starts the intent only if some activity resolves it and
 * otherwise shows a toast. openFileViewer parses the URI and builds a viewer document. It launches
 * the viewer when the document can be downloaded or a converted copy exists; otherwise, and when
 * conversion reports an error, it opens the parsed URI through viewUri instead.
 */
package com.renrivik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewer;
import com.atlassian.fileviewerlibrary.FileViewerConversionListener;
import com.atlassian.fileviewerlibrary.FileViewerConversionListenerCallbacks;
import com.atlassian.fileviewerlibrary.FileViewerDocument;
import com.atlassian.fileviewerlibrary.FileViewerError;
import com.atlassian.fileviewerlibrary.FileViewerListener;
import com.atlassian.fileviewerlibrary.converter.TicketUploader;
import com.atlassian.fileviewerlibrary.converter.TicketUploaderListener;
import com.renrivik.beta.R;
import com.renrivik.model.SharedChatItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class IntentUtils {
    private static final String TAG = IntentUtils.class.getSimpleName();

    public static void viewUri(Context ctx, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        viewUri(ctx, intent);
    }

    public static void viewUri(Context ctx, SharedChatItem sharedChatItem) {
        // The SharedChatItem decides the intent's action and data.
        Intent intent = sharedChatItem.createOpenIntent();
        viewUri(ctx, intent);
    }

    private static void viewUri(Context ctx, Intent intent) {
        // Checking first keeps startActivity from throwing ActivityNotFoundException when nothing
        // can handle the intent. The toast text speaks of a browser even when the intent is not a
        // web link.
        if (IntentUtils.canIntentBeHandled(ctx, intent)) {
            ctx.startActivity(intent);
        } else {
            Toast.makeText(ctx, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean canIntentBeHandled(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // With flags 0 any matching activity counts, including ones outside the default category.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    public static void openFileViewer(final Context context, final String uri) {
        openFileViewer(context, uri, null);
    }

    /**
     * shareableUri may be null; when it is given, it is attached to the document as its external
     * URI.
     */
    public static void openFileViewer(final Context context, final String uri, final String shareableUri) {
        if (uri == null) {
            // A null uri is only logged; unlike the other failures below, it does not fall back to
            // a browser.
            Sawyer.e(TAG, new IllegalArgumentException("uri == null"), "Failed to open File Viewer");
            return;
        }

        Uri parsedUri, parsedShareUri;
        try {
            parsedUri = Uri.parse(uri);
            parsedShareUri = shareableUri == null ? null : Uri.parse(shareableUri);
        } catch (Exception e) {
            Sawyer.e(TAG, e, "Tried to parse invalid URL");
            return;
        }
        // document stays null if either checked exception is thrown, which routes the flow to the
        // browser fallback below.
        FileViewerDocument document = null;
        try {
            document = new FileViewerDocument.Builder(context, parsedUri).build();
            document.setExternalUri(parsedShareUri);
        } catch (UnsupportedEncodingException e) {
            Sawyer.e(TAG, e, "UnsupportedEncodingException trying to create FileViewerDocument");
        } catch (NoSuchAlgorithmException e) {
            Sawyer.e(TAG, e, "NoSuchAlgorithmException trying to create FileViewerDocument");
        }

        // Check if we can download the file or the converted file exists and if not open the file url in a browser
        boolean canViewerHandle = false;
        if (document != null) {
            canViewerHandle = document.canDownload() || document.convertedFileExists();
        }
        if (!canViewerHandle) {
            viewUri(context, parsedUri);
            return;
        }
        final FileViewerDocument finalDocument = document;
        // The viewer gets the focused view only when the context is an Activity; any other context
        // passes null.
        View currentFocus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        FileViewer fv = new FileViewer.Builder(context, currentFocus, document).setConversionListener(
                new FileViewerConversionListener() {
                    // Starts a TicketUploader for the document and returns true. The converted
                    // file reaches the viewer only through conversionDone in the listener below.
                    @Override
                    public boolean onConversionRequired(
                            final FileViewerDocument fileViewerDocument, final FileViewer fileViewer,
                            final FileViewerConversionListenerCallbacks fileViewerConversionListenerCallbacks
                    ) {
                        TicketUploaderListener ticketUploaderListener = new TicketUploaderListener() {
                            @Override
                            public void onConversionError(final FileViewerError fileViewerError) {
                                // A null error is ignored, so in that case neither the browser nor
                                // the viewer shows anything.
                                if (fileViewerError != null) {
                                    // Open in browser if conversion fails
                                    viewUri(context, parsedUri);
                                }
                            }

                            @Override
                            public void onConversionCompleted(final File file) {
                                fileViewerConversionListenerCallbacks.conversionDone(file);
                            }
                        };

                        TicketUploader tu = new TicketUploader(context, fileViewer, finalDocument, ticketUploaderListener);
                        tu.execute();
                        return true;
                    }
                }).setPSPDFKitLicenseKey("YOUR_PSPDFKIT_LICENSE_KEY").setFileViewerListener(new FileViewerListener() {
                    @Override
                    public void onViewerError(final FileViewerError fileViewerError) {
                        // Viewer errors appear as a long toast carrying the error's own message.
                        Toast.makeText(context, fileViewerError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }).build();
        // start() comes last, once every listener has been attached.
        fv.start();
    }
}
