package com.renrivik.render;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renrivik.renderEngine.util.EmoticonDrawableResponse;

public class ScaleUtils {

    private ScaleUtils() {
    }

    /**
     * Reads the metrics of the default display and then scales the drawable with them.
     */
    public static void scaleDrawable(Context context, Drawable d, Integer explicitWidth, Integer explicitHeight) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        scaleDrawable(metrics, d, explicitWidth, explicitHeight);
    }

    /**
     * Sets the bounds to the size in density-independent units multiplied by the density. When one
     * side is missing, it follows the drawable's aspect ratio. The drawable must have a positive
     * intrinsic size.
     */
    public static void scaleDrawable(DisplayMetrics metrics, Drawable d, Integer explicitWidth, Integer explicitHeight) {

        // We have to scale up the sizing of the image so it looks correct on the screen.
        float logicalDensity = metrics.density;

        // If only a width is specified, compute the height from the ratio of the width in the image
        if (null != explicitWidth && null == explicitHeight) {
            // Example: width 100 on a drawable of 200x50 gives scale 0.5 and height 25. At density
            // 2.0 the bounds become 200x50.
            float scaleFactor = ((float) explicitWidth) / d.getIntrinsicWidth();
            explicitHeight = (int) (d.getIntrinsicHeight() * scaleFactor);
        }

        // If only a height is specified, compute the width from the ratio of the height in the image
        if (null != explicitHeight && null == explicitWidth) {
            float scaleFactor = ((float) explicitHeight) / d.getIntrinsicHeight();
            explicitWidth = (int) (d.getIntrinsicWidth() * scaleFactor);
        }

        // Use the parsed values if set, otherwise just use the native intrinsic sizing
        int height = null == explicitHeight ? d.getIntrinsicHeight() : explicitHeight;
        int width = null == explicitWidth ? d.getIntrinsicWidth() : explicitWidth;

        // Casting truncates toward zero. For example, 25 at density 1.5 gives 37, not 38.
        int scaledWidth = (int) (width * logicalDensity);
        int scaledHeight = (int) (height * logicalDensity);

        d.setBounds(0, 0, scaledWidth, scaledHeight);
    }

    public static void setScaledEmoticonBounds(DisplayMetrics metrics, Integer pxWidth, Integer pxHeight,
                                               EmoticonDrawableResponse emoticonDrawableResponse) {

        // We have to scale up the sizing of the image so it looks correct on the screen.
        float logicalDensity = metrics.density;

        // pxWidth and pxHeight are unboxed here, so a null value throws a NullPointerException.
        // For example, 24 at density 1.5 gives 36.
        int scaledWidth = (int) (pxWidth * logicalDensity);
        int scaledHeight = (int) (pxHeight * logicalDensity);

        emoticonDrawableResponse.height = scaledHeight;
        emoticonDrawableResponse.width = scaledWidth;
    }

    public static void setScaledEmoticonBounds(Context context, Integer pxWidth, Integer pxHeight,
                                               EmoticonDrawableResponse emoticonDrawableResponse) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        setScaledEmoticonBounds(metrics, pxWidth, pxHeight, emoticonDrawableResponse);
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        // This is the height in raw pixels, not density-independent units.
        int height = displaymetrics.heightPixels;

        return height;
    }
}
