/*
 * Renders, once at construction, a bitmap of a tinted circle with the tool icon cut out of it as a
 * see-through shape. Each draw then paints that finished bitmap at the origin. A separate paint
 * applies only the alpha and color filter set later, so the badge is never rebuilt.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class CircleBadgeDrawable extends Drawable {

    private final Bitmap circleBitmap;
    private final Paint circlePaint;

    public CircleBadgeDrawable(Context context, Drawable toolIcon, int drawableColor) {
        final Bitmap toolBitmap;
        // A BitmapDrawable's bitmap is reused directly. Any other drawable is rasterized into a
        // new ARGB bitmap at its intrinsic size.
        if (toolIcon instanceof BitmapDrawable && ((BitmapDrawable) toolIcon).getBitmap() != null) {
            toolBitmap = ((BitmapDrawable) toolIcon).getBitmap();
        } else {
            if (toolIcon.getIntrinsicWidth() > 0 && toolIcon.getIntrinsicHeight() > 0) {
                toolBitmap = Bitmap.createBitmap(toolIcon.getIntrinsicWidth(), toolIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } else {
                // A drawable without a positive intrinsic size gets a 1x1 bitmap, so createBitmap
                // never receives a zero or negative size.
                toolBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(toolBitmap);
            // The drawable paints into its bounds, so they must cover the whole bitmap.
            toolIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            toolIcon.draw(canvas);
        }
        final int iconWidth = toolBitmap.getWidth();
        final int iconHeight = toolBitmap.getHeight();
        final int circleMargin = ViewUtils.dpToPx(context, 8);
        // Only the icon width sets the size. A 48 px icon with an 8 dp margin at density 2 (16 px)
        // gives 48 + 2 * 16 = 80 px.
        final int circleDiameter = iconWidth + 2 * circleMargin;
        // The bounds match the bitmap, so draw at 0,0 fills them exactly.
        setBounds(0, 0, circleDiameter, circleDiameter);

        // Add alpha of 240.
        int alphaColor = Color.argb(240, Color.red(drawableColor), Color.green(drawableColor), Color.blue(drawableColor));

        // Create the circle.
        circleBitmap = Bitmap.createBitmap(circleDiameter, circleDiameter, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circleBitmap);
        // The icon is drawn first, centered ((80 - 48) / 2 = 16 in the example), so it is the
        // destination the circle is composited against.
        circleCanvas.drawBitmap(toolBitmap, (circleDiameter - iconWidth) / 2, (circleDiameter - iconHeight) / 2, null);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(alphaColor);
        // SRC_OUT keeps the circle color only where the icon is transparent, scaled by one minus
        // the icon alpha, so the icon shows as a hole in the badge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // The radius is 24 + 16 = 40 in the example, half the diameter, so the circle touches the
        // bitmap edges.
        circleCanvas.drawCircle(circleBitmap.getWidth() / 2, circleBitmap.getHeight() / 2, iconWidth / 2 + circleMargin, paint);

        // setAlpha and setColorFilter change only this paint, which affects how the finished
        // bitmap is drawn, not its contents.
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(circleBitmap, 0, 0, circlePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The cut-out and the 240 alpha leave see-through pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return circleBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return circleBitmap.getHeight();
    }
}
