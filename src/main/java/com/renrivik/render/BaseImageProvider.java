package com.renrivik.render;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.renrivik.renderEngine.ImageDimensionParser;
import com.renrivik.renderEngine.ImageProvider;

import org.xml.sax.Attributes;

/**
 * Shared base for image providers. Subclasses get the context and the dimension-based scaling.
 */
abstract public class BaseImageProvider implements ImageProvider {

    protected final Context context;

    public BaseImageProvider(Context context) {
        this.context = context;
    }

    /**
     * Given a Drawable, will scale and set the appropriate bounding box on
     * it (in place) according to the dimension attributes and the system DPI.
     */
    void scaleDrawable(DisplayMetrics displayMetrics, Drawable d, Attributes atts) {
        Pair<Integer, Integer> explicitDims = ImageDimensionParser.parseDimensions(atts);
        // When atts has no usable dimensions, the bounds fall back to the drawable's intrinsic
        // size, replacing any bounds set earlier.
        if (explicitDims == null) {
            int width = d.getIntrinsicWidth();
            int height = d.getIntrinsicHeight();
            d.setBounds(0, 0, width, height);
        } else {
            Integer width = explicitDims.first;
            Integer height = explicitDims.second;
            ScaleUtils.scaleDrawable(displayMetrics, d, width, height);
        }
    }
}
