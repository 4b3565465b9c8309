package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

public final class ContrastColors {


    /**
     * Gets the best matching contrast color against the given color from our app theme.
     *
     * @param context         a non-null context.
     * @param originalColor   the original color for which we create contrast.
     * @return the contrast color.
     */
    public static int getContrastingColor(Context context, int originalColor) {
        int[] colors = new int[2];
        colors[0] = android.R.attr.colorForeground;
        colors[1] = android.R.attr.colorForegroundInverse;

        // Falls back to opaque black and opaque white when the theme does not define these
        // attributes; the array must be recycled after reading.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(colors);
        int normalColor = typedArray.getColor(0, 0xFF000000);
        int invertedColor = typedArray.getColor(1, 0xFFFFFFFF);
        typedArray.recycle();

        // The original RGB with alpha forced to 255, because calculateContrast requires an opaque
        // background. For example, 0x80FF0000 becomes 0xFFFF0000.
        int solidWhiteColor = Color.argb(255, Color.red(originalColor), Color.green(originalColor), Color.blue(originalColor));

        final double normalContrast = ColorUtils.calculateContrast(normalColor, solidWhiteColor);
        final double invertedContrast = ColorUtils.calculateContrast(invertedColor, solidWhiteColor);

        // On a tie the inverse foreground wins.
        int result = normalContrast > invertedContrast ? normalColor : invertedColor;

        // Use the minimum alpha that still keeps a contrast ratio of 7:1 against the opaque original color, if there is one.
        final int minAlpha = ColorUtils.calculateMinimumAlpha(result, solidWhiteColor, 7f);
        // calculateMinimumAlpha returns -1 when even full opacity cannot reach 7:1; the color then
        // keeps its theme alpha.
        if (minAlpha >= 0) {
            result = ColorUtils.setAlphaComponent(result, minAlpha);
        }

        return result;
    }

    public static int getLightOverlayColor(final int colorToOverlay) {
        // Alpha 100 of 255 over white; pure red gives about 0xFFFF9B9B. Any alpha in the input is
        // replaced.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(colorToOverlay, 100), Color.WHITE);
    }

    public static int getDarkOverlayColor(final int colorToOverlay) {
        // Alpha 128 over black; pure red gives about 0xFF800000.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(colorToOverlay, 128), Color.BLACK);
    }
}
