/*
 * A CharacterStyle that only changes appearance: the setters record an optional colour and two
 * flags, and updateDrawState applies them to the TextPaint whenever the text is drawn.
 */
package com.renrivik.renderEngine.spans;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Colour, underline and strike-through from an inline style. Whatever is not set keeps the
 * paint's own value.
 */
public class RenriVikStyledSpan extends CharacterStyle implements UpdateAppearance {

    /**
     * Boxed so that null can mean no colour; setColor is the only way to make it non-null.
     */
    private Integer color;
    private boolean underline;
    private boolean strike;

    public void setColor(int color) {
        this.color = color;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        if (color != null) {
            tp.setColor(color);
        }
        if (underline) {
            tp.setUnderlineText(true);
        }
        if (strike) {
            tp.setStrikeThruText(true);
        }
    }
}
