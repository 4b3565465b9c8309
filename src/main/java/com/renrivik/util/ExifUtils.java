/*
 * Reads the orientation tag from JPEG bytes and turns it into a rotation in degrees. A read
 * failure is logged and treated like a missing tag.
 */
package com.renrivik.util;

import android.media.ExifInterface;

import com.atlassian.android.core.logging.Sawyer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class ExifUtils {

    private static final String TAG = "ExifUtils";

    private ExifUtils() {
    }

    /**
     * The EXIF orientation of a JPEG, ExifInterface.ORIENTATION_UNDEFINED when it has none.
     */
    public static int getOrientation(byte[] jpeg) {
        try {
            // When the tag is missing, the default ORIENTATION_UNDEFINED is returned.
            return new ExifInterface(new ByteArrayInputStream(jpeg))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            Sawyer.e(TAG, e, "Unable to read EXIF orientation");
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * Degrees clockwise that turn an image of this orientation upright.
     */
    public static int getCorrectionAngle(int orientation) {
        // Only the three pure rotations map to an angle. Mirrored, normal and undefined
        // orientations all give 0, so mirroring is never corrected.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
