/*
 * Turns emoticon bytes into a Drawable and never returns null. If the URL ends in ".gif" and the
 * bytes decode as a GIF, the result is an animated drawable. Otherwise it is a bitmap drawable
 * scaled by ScaleUtils to its pixel size. When the data is null or neither decode works, the
 * result is a solid red drawable.
 */
package com.renrivik.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.renrivik.render.ScaleUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import pl.droidsonroids.gif.GifDrawable;

public class EmoticonDecoder {

    private final Context context;

    public EmoticonDecoder(Context c) {
        this.context = c;
    }

    public Drawable decode(String url, byte[] data) {
        Drawable emoticon = null;
        if (data != null) {
            // Any exception from the GIF decode is swallowed, so bad GIF bytes fall through to the
            // bitmap attempt.
            if (shouldBeGif(url)) {
                try {
                    emoticon = new GifDrawable(data);
                } catch (Exception ignored) {
                }
            }
            // Fall back to a static bitmap when the data isn't a usable GIF
            if (emoticon == null) {
                // decodeByteArray returns null for bytes it cannot decode, which leaves emoticon
                // null.
                Bitmap bmp = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                if (bmp != null) {
                    emoticon = new BitmapDrawable(context.getResources(), bmp);
                    ScaleUtils.scaleDrawable(context, emoticon, bmp.getWidth(), bmp.getHeight());
                }
            }
        }

        if (emoticon == null) {
            // A visible red placeholder is returned in place of null, so callers can always set
            // the result on a view.
            emoticon = new ColorDrawable(Color.RED);
        }

        return emoticon;
    }

    private boolean shouldBeGif(String url) {
        // The suffix check is case-sensitive and looks at the whole string. For example,
        // "smile.GIF" or "smile.gif?v=2" both take the bitmap path.
        return url != null && url.endsWith(".gif");
    }

}
