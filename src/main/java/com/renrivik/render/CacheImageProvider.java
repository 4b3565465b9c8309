package com.renrivik.render;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.beta.R;
import com.renrivik.data.Cache;

import org.xml.sax.Attributes;

public class CacheImageProvider extends BaseImageProvider {

    private static final String TAG = "CacheImageProvider";

    private static final int DEFAULT_PLACEHOLDER_WIDTH = 30;
    private static final int DEFAULT_PLACEHOLDER_HEIGHT = 30;

    protected final Cache.Memory<String, Drawable> cache;

    public CacheImageProvider(Context context, Cache.Memory<String, Drawable> cache) {
        super(context);
        this.cache = cache;
    }

    /**
     * Gets the drawable from the supplied cache. If it is not present, it'll
     * return a solid color placeholder. The Drawable returned from the cache
     * is scaled to the supplied dimensions.
     */
    @Override
    public Drawable getDrawable(String src, Attributes atts) {
        // Blocks the calling thread until the cache observable completes. An empty result yields
        // null, which leads to the placeholder.
        Drawable drawable = cache.get(src).toBlocking().lastOrDefault(null);
        if (drawable != null) {
            scaleDrawable(getDisplayMetrics(), drawable, atts);
        } else {
            Sawyer.v(TAG, "Cache miss for %s", src);
            drawable = getPlaceholderDrawable(atts);
        }

        return drawable;
    }

    /**
     * Reads fresh metrics from the default display on every call.
     */
    DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics;
    }

    /**
     * Returns a solid color placeholder, scaled according to the dimension
     * attributes.
     */
    private Drawable getPlaceholderDrawable(Attributes atts) {
        int defaultDarkColor = context.getResources().getColor(R.color.adg_dark_gray);
        Drawable colorDrawable = new ColorDrawable(defaultDarkColor);
        // Starts at 30x30 px. scaleDrawable then overwrites these bounds based on atts, unless
        // that leaves an empty area, in which case the 30x30 px default is kept.
        colorDrawable.setBounds(0, 0, DEFAULT_PLACEHOLDER_WIDTH, DEFAULT_PLACEHOLDER_HEIGHT);
        scaleDrawable(getDisplayMetrics(), colorDrawable, atts);
        if (colorDrawable.getBounds().width() <= 0 || colorDrawable.getBounds().height() <= 0) {
            colorDrawable.setBounds(0, 0, DEFAULT_PLACEHOLDER_WIDTH, DEFAULT_PLACEHOLDER_HEIGHT);
        }
        return colorDrawable;
    }

    protected Drawable getErrorPlaceholder() {
        // Sized to its intrinsic size and, unlike the other paths, never scaled by the tag
        // attributes.
        Drawable dr = context.getResources().getDrawable(android.R.drawable.ic_delete);
        int width = dr.getIntrinsicWidth();
        int height = dr.getIntrinsicHeight();
        dr.setBounds(0, 0, width, height);
        return dr;
    }
}
