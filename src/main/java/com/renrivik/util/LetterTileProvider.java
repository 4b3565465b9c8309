package com.renrivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stands in for an avatar: a square in a colour picked by the key with the name's first letter.
 */
public class LetterTileProvider {

    /**
     * Loaded once for each provider from the drawer colour array.
     */
    private final DrawerBackgroundColorUtils palette;

    public LetterTileProvider(Context context) {
        palette = new DrawerBackgroundColorUtils(context.getResources());
    }

    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        // The key's hash gives a value from 0 to 7, which is then taken modulo the palette length,
        // so the same key always gets the same colour.
        canvas.drawColor(palette.getColorForHashValue(DrawerBackgroundColorUtils.computeContainerColorHash(key)));
        // A null or blank name gives a tile with colour only.
        if (displayName != null && !displayName.trim().isEmpty()) {
            // Takes the first character after trimming and upper-cases it, so "  ada" gives "A".
            String letter = displayName.trim().substring(0, 1).toUpperCase();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // The text size is 60% of the tile's height.
            paint.setTextSize(height * 0.6f);
            Rect bounds = new Rect();
            paint.getTextBounds(letter, 0, 1, bounds);
            // Centres the glyph's measured ink box instead of the font's baseline metrics; the
            // left and bottom offsets of the bounds are subtracted for that.
            canvas.drawText(letter, (width - bounds.width()) / 2f - bounds.left, (height + bounds.height()) / 2f - bounds.bottom, paint);
        }
        return tile;
    }
}
