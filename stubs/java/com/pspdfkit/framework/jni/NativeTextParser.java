package com.pspdfkit.framework.jni;

import android.graphics.RectF;

import java.util.Collections;
import java.util.List;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public final class NativeTextParser {
    /** The stand-in knows no glyph positions, so no text rects are found. */
    public List<RectF> textRectsForRect(RectF rect, int flags, int options) {
        return Collections.emptyList();
    }
}
