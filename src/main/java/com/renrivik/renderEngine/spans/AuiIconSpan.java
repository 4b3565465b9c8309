package com.renrivik.renderEngine.spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text, an icon-font glyph, in the icon typeface; a size of 1 (aui-icon-large) draws it
 * half as large again.
 */
public class AuiIconSpan extends MetricAffectingSpan {

    private static final float LARGE_SCALE = 1.5f;

    private final Typeface typeface;
    private final String iconName;
    private final int size;
    private Integer color;

    public AuiIconSpan(Typeface typeface, String iconName, int size) {
        this.typeface = typeface;
        this.iconName = iconName;
        this.size = size;
    }

    public String getIconName() {
        return iconName;
    }

    public int getSize() {
        return size;
    }

    /**
     * Null unless a colour was set; the text colour is then used.
     */
    public Integer getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        updateMeasureState(tp);
        if (color != null) {
            tp.setColor(color);
        }
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.setTypeface(typeface);
        if (size == 1) {
            tp.setTextSize(tp.getTextSize() * LARGE_SCALE);
        }
    }
}
