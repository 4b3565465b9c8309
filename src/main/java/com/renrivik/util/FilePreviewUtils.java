/*
 * Decides whether a uri is an image, which is the only kind that gets a preview.
 */
package com.renrivik.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public final class FilePreviewUtils {

    private FilePreviewUtils() {
    }

    /**
     * Images show a picture of themselves; other files show their type's icon.
     */
    public static boolean canUriShowPreview(Uri uri, Context context) {
        String mimeType = "content".equals(uri.getScheme()) ? context.getContentResolver().getType(uri)
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
        return mimeType != null && mimeType.startsWith("image/");
    }
}
